/*
 * Lets a patient rate a visit against a server template and submit the result. onCreate parses the
 * routed templateJson, and the template's three switches decide which sections appear: star
 * scoring per item, a free-text box capped at 500 characters, and a three-column grid of
 * toggleable labels. User input is written straight into the template's score and label objects.
 * The submit handler reads them back through scoreList and labelList, checks each enabled section,
 * and sends everything in one form request. On success it posts an EventBus event and closes the
 * screen.
 */
package com.dallavan.evaluate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.view.InputLinearLayout;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateLabVo;
import com.dallavan.evaluate.model.EvaluateScoreVo;
import com.dallavan.evaluate.model.EvaluateTemplateVo;
import com.dallavan.evaluate.model.ParamVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 功能：患者评价  activity
 */

@Route(path = "/evaluate/EvaluateEditActivity")
public class EvaluateEditActivity extends BaseActivity {
    private TextView submitView;
    private EditText contentEdit;

    /**
     * These fields are filled from intent extras by EvaluateEditActivity$$ARouter$$Autowired and
     * sent with the submission, where hisOrderNo is sent as correlationId.
     */
    @Autowired(name = "hisOrderNo")
    String hisOrderNo;
    @Autowired(name = "doctorCode")
    String doctorCode;
    @Autowired(name = "doctorName")
    String doctorName;
    @Autowired(name = "templateJson")
    String templateJson;
    @Autowired(name = "evaluateTemplateId")
    int evaluateTemplateId;

    /**
     * Stays null when templateJson is empty. Then no section is built and a submit click does
     * nothing.
     */
    private EvaluateTemplateVo templateVo;
    /**
     * The same list object as templateVo.scoreList, so star clicks change the very items that
     * buildScoreParams reads.
     */
    private List<EvaluateScoreVo> scoreList;
    /**
     * The same list object as templateVo.labelList, so toggled isSelected flags are read back by
     * buildLabelParams.
     */
    private List<EvaluateLabVo> labelList;
    private HttpRequest submitRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evaluate_activity_edit);
        if (!TextUtils.isEmpty(templateJson))
            templateVo = JSON.parseObject(templateJson, EvaluateTemplateVo.class);
        setupViews();
        bindSubmit();
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult", "SetTextI18n"})
    private void setupViews() {
        initToolbar("\u60a3\u8005\u8bc4\u4ef7");
        submitView = findViewById(R.id.submit_tv);
        // submitView is looked up before this return so that bindSubmit can attach its listener
        // even without a template.
        if (templateVo == null) return;
        if (templateVo.openScoreService()) {
            scoreList = templateVo.scoreList;
            if (scoreList != null && scoreList.size() > 0) setupScoreAdapter();
        }
        // contentEdit exists only when this switch is on, and onSubmitClick and submitEvaluate
        // read it only under the same switch, so the checks must stay in step.
        if (templateVo.openContentService()) {
            setupContentInput();
        }
        if (templateVo.openLabelService()) {
            labelList = templateVo.labelList;
            if (labelList != null && labelList.size() > 0) setupLabelAdapter();
        }
    }

    private void setupScoreAdapter() {
        final CommonAdapter<EvaluateScoreVo> adapter = new CommonAdapter<EvaluateScoreVo>(mContext, R.layout.evaluate_item_score, scoreList) {
            @Override
            protected void convert(ViewHolder holder, EvaluateScoreVo item, int position) {
                bindScore(holder, item, position);
            }

            protected void bindScore(ViewHolder viewHolder, final EvaluateScoreVo item, int position) {
                viewHolder.setText(R.id.title_tv, item.title);
                final StarBar starBar = (StarBar) viewHolder.getView(R.id.star_bar);
                starBar.setTotalStarNum(5)
                        .setFillStarNum((int) item.score)
                        .setStarClickable(true)
                        .setOnStarClickListener(i -> updateScore(starBar, item, i))
                        .rebuildStars();
            }

            // 星级为5分制，提交的分数为10分制
            private void updateScore(final StarBar starBar, final EvaluateScoreVo item, final int score) {
                starBar.setFillStarNum(score).rebuildStars();
                // A click that fills 3 stars stores 6.0, and buildScoreParams sends that value
                // unchanged.
                item.score = score * 2d;
            }
        };
        final RecyclerView recyclerView = findViewById(R.id.score_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult", "SetTextI18n"})
    private void setupContentInput() {
        final ViewStub viewStub = findViewById(R.id.view_stub);
        // The text section lives in a ViewStub and is inflated only here, so evaluate_edt and
        // number_tv can be found only after inflate.
        viewStub.inflate();
        contentEdit = findViewById(R.id.evaluate_edt);
        final TextView numberView = findViewById(R.id.number_tv);
        contentEdit.setOnTouchListener((view, event) -> onContentTouch(view, event));
        // Each change is checked against the 500 limit. Over-long input is cut back and dropped by
        // the filter, and the setText inside checkContentLength causes a new change that then
        // passes and updates the counter.
        RxTextView.textChanges(contentEdit)
                .map(CharSequence::toString)
                .filter(input -> checkContentLength(input))
                .subscribe(input -> showCharCount(numberView, input));

        final InputLinearLayout rootView = findViewById(R.id.root_layout);
        // The listener shows or hides the submit button according to the state InputLinearLayout
        // reports.
        rootView.setKeyBordStateListener(state -> setSubmitVisible(state));
    }

    // 内容超过4行时，阻止父布局拦截触摸事件，使输入框可以自行滚动
    private boolean onContentTouch(final View view, final MotionEvent event) {
        contentEdit.getParent().requestDisallowInterceptTouchEvent(contentEdit.getLineCount() > 4);
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private boolean checkContentLength(final String input) throws Exception {
        // Pasting 520 characters, for example, shows a toast, keeps the first 500 and puts the
        // cursor at position 500, the end.
        if (input.length() > 500) {
            ToastUtil.show("\u6700\u591a\u8f93\u5165500\u4e2a\u5b57\u7b26");
            contentEdit.setText(input.substring(0, 500));
            contentEdit.setSelection(500);
            return false;
        }
        return true;
    }

    /**
     * The counter shows the current length over the cap, for example "37/500".
     */
    private static void showCharCount(final TextView numberView, final String input) throws Exception {
        numberView.setText(input.length() + "/500");
    }

    /**
     * Only state 1, which hides the button, and state 0, which shows it, change anything. Any
     * other value leaves the button as it is.
     */
    private void setSubmitVisible(final int state) {
        if (state == 1) {
            submitView.setVisibility(View.GONE);
        } else if (state == 0) {
            submitView.setVisibility(View.VISIBLE);
        }
    }

    private void setupLabelAdapter() {
        final CommonAdapter<EvaluateLabVo> adapter = new CommonAdapter<EvaluateLabVo>(mContext, R.layout.evaluate_item_lab, labelList) {
            @Override
            protected void convert(ViewHolder holder, EvaluateLabVo item, int position) {
                bindLabel(holder, item, position);
            }

            protected void bindLabel(ViewHolder viewHolder, EvaluateLabVo item, int position) {
                final RoundTextView tagView = (RoundTextView) viewHolder.getView(R.id.tag_tv);
                tagView.setText(item.title);
                // A selected label swaps the colors: white text on the main color, otherwise
                // main-color text on white.
                tagView.setTextColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.white : R.color.main));
                tagView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.main : R.color.white));
                tagView.setOnClickListener(v -> toggleSelected(item, v));
            }

            private void toggleSelected(final EvaluateLabVo item, final View view) {
                // Flips the flag on the shared model item, then rebinds all rows so the colors
                // follow.
                item.isSelected = !item.isSelected;
                notifyDataSetChanged();
            }
        };
        final RecyclerView recyclerView = findViewById(R.id.lab_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 校验评分
     *
     * @return true表示拦截
     */
    private boolean validateScores() {
        // Without a score section there is nothing to check.
        if (scoreList == null) return false;
        for (EvaluateScoreVo vo : scoreList) {
            // The first item below 1 blocks submission and is named in the toast. An item that was
            // never clicked keeps its template score, while one filled star stores 2.
            if (vo.score < 1d) {
                ToastUtil.show("\u8bf7\u5bf9" + vo.title + "\u6253\u5206");
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only the selected labels, each reduced to its id. An empty result is what
     * onSubmitClick treats as no label chosen.
     */
    private List<ParamVo> buildLabelParams() {
        final List<ParamVo> list = new ArrayList<>();
        if (labelList == null) return list;

        for (EvaluateLabVo vo : labelList) {
            if (vo.isSelected) {
                ParamVo paramVo = new ParamVo();
                paramVo.id = vo.id;
                list.add(paramVo);
            }
        }

        return list;
    }

    /**
     * Unlike labels, every score item is sent, with its id and its stored 10-point score.
     */
    private List<ParamVo> buildScoreParams() {
        final List<ParamVo> list = new ArrayList<>();
        if (scoreList == null) return list;

        for (EvaluateScoreVo vo : scoreList) {
            ParamVo paramVo = new ParamVo();
            paramVo.id = vo.id;
            paramVo.score = vo.score;
            list.add(paramVo);
        }

        return list;
    }

    private void bindSubmit() {
        ClickUtil.setOnClickListener(submitView, this::onSubmitClick);
    }

    /**
     * Checks run in the order scores, content, labels, each only when its template switch is on.
     * The first failure returns after a toast, so the request goes out only when every enabled
     * check passes.
     */
    private void onSubmitClick(final View view) {
        if (templateVo == null) return;

        if (templateVo.openScoreService()) {
            if (validateScores()) return;
        }
        if (templateVo.openContentService()) {
            final String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show("\u8bf7\u586b\u5199\u8bc4\u4ef7");
                KeyboardUtils.showSoftInput(mContext, contentEdit);
                return;
            }
        }
        // A label section with an empty list is not enforced, because the user would have nothing
        // to pick.
        if (templateVo.openLabelService() && CollectionUtils.isNotEmpty(labelList)) {
            final List<ParamVo> labels = buildLabelParams();
            if (labels.size() == 0) {
                ToastUtil.show("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6807\u7b7e");
                return;
            }
        }
        submitEvaluate();
    }

    private void submitEvaluate() {
        // cancelSubmit needs submitRequest to exist, and the next lines create it before the
        // request runs.
        showLoadingDialog("\u63d0\u4ea4\u4e2d...", this::cancelSubmit);
        if (submitRequest == null) {
            submitRequest = new HttpRequest();
        }

        // Labels and scores travel as JSON array strings inside form fields. When a section is
        // off, its list is null and an empty array "[]" is sent.
        submitRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/addEvaluationDetails")
                .addParam("templateId", evaluateTemplateId)
                .addParam("correlationId", hisOrderNo)
                .addParam("doctorCode", doctorCode)
                .addParam("doctorName", doctorName)
                .addParam("labelList", JSON.toJSONString(buildLabelParams()))
                .addParam("scoreList", JSON.toJSONString(buildScoreParams()));
        // content is added only together with the text section, which is the only case where
        // contentEdit exists.
        if (templateVo.openContentService()) {
            submitRequest.addParam("content", contentEdit.getText().toString());
        }
        // No onFinish is set here, so each callback dismisses the dialog itself.
        submitRequest.onSuccess(this::onSubmitSuccess)
                .onFail(this::onSubmitError)
                .execute(this);
    }

    private void cancelSubmit() {
        submitRequest.cancel();
    }

    private void onSubmitSuccess(final String code, final String result, final String config) {
        dismissLoadingDialog();
        ToastUtil.show("\u8bc4\u4ef7\u6210\u529f");
        // Posted before finish so that subscribers on the default EventBus learn of the new
        // evaluation.
        EventBus.getDefault().post(new Event<>("EvaluateSuccessEvent"));
        finish();
    }

    private void onSubmitError(final int code, final String result) {
        dismissLoadingDialog();
        ToastUtil.show(result);
    }
}
