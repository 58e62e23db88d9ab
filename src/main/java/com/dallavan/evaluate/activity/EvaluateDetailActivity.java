/*
 * Shows a submitted evaluation read-only. The JSON string routed in as detailJson is parsed once
 * in onCreate into EvaluateDetailVo. initViews then fills three optional sections: a star row per
 * score item, the free-text content, and label chips added one by one to a FlowLayout. Each
 * section is skipped when its data is null or empty, and a missing or unparseable JSON leaves only
 * the toolbar.
 */
package com.dallavan.evaluate.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateDetailVo;
import com.dallavan.evaluate.model.EvaluateScoreVo;

@Route(path = "/evaluate/EvaluateDetailActivity")
public class EvaluateDetailActivity extends BaseActivity {
    /**
     * Receives the intent extra named detailJson, which EvaluateService.onDetailLoaded sets to the
     * raw server response.
     */
    @Autowired(name = "detailJson")
    String detailJson;

    private EvaluateDetailVo detailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evaluate_activity_detail);
        // An empty or missing extra leaves detailVo null, and initViews treats that as nothing to
        // show.
        if (!TextUtils.isEmpty(detailJson))
            detailVo = JSON.parseObject(detailJson, EvaluateDetailVo.class);
        initViews();
    }

    private void initViews() {
        initToolbar("\u670d\u52a1\u8bc4\u4ef7");
        // The toolbar is set before this return so the screen keeps its title even without data.
        if (detailVo == null) return;
        if (detailVo.scoreList != null && detailVo.scoreList.size() > 0) {
            initScoreList();
        }
        if (!TextUtils.isEmpty(detailVo.content)) {
            TextView contentView = findViewById(R.id.evaluate_content_tv);
            contentView.setText(detailVo.content);
        }
        if (detailVo.labelList != null && detailVo.labelList.size() > 0) {
            addLabelViews();
        }
    }

    /**
     * Each label becomes a RoundTextView built in code, with 10sp text and a rounded background.
     * It is dp_20 tall with dp_10 horizontal padding, and has dp_5 margins above and below and
     * dp_10 on the right so chips wrap with gaps inside the FlowLayout.
     */
    private void addLabelViews() {
        FlowLayout flowLayout = findViewById(R.id.flow_layout);
        for (int i = 0; i < detailVo.labelList.size(); i++) {
            RoundTextView tagView = new RoundTextView(mContext);
            tagView.setText(detailVo.labelList.get(i).title);
            tagView.setTextSize(10);
            tagView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            tagView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_color));
            tagView.getDelegate().setCornerRadius(DimenUtil.getDimen(R.dimen.dp_10));
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(DimenUtil.getDimen(R.dimen.dp_10), 0, DimenUtil.getDimen(R.dimen.dp_10), 0);
            final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.getDimen(R.dimen.dp_20));
            params.setMargins(0, DimenUtil.getDimen(R.dimen.dp_5), DimenUtil.getDimen(R.dimen.dp_10), DimenUtil.getDimen(R.dimen.dp_5));
            tagView.setLayoutParams(params);
            flowLayout.addView(tagView);
        }
    }

    /**
     * Scores come on a 10-point scale and are shown as 5 stars, so each score is halved and
     * rounded. A score of 7 becomes 3.5 and rounds to 4 filled stars, and a score of 10 gives 5.
     */
    private void initScoreList() {
        CommonAdapter<EvaluateScoreVo> adapter = new CommonAdapter<EvaluateScoreVo>(mContext, R.layout.evaluate_item_score, detailVo.scoreList) {
            @Override
            protected void convert(ViewHolder holder, EvaluateScoreVo item, int position) {
                bindScore(holder, item, position);
            }

            protected void bindScore(ViewHolder viewHolder, EvaluateScoreVo item, int position) {
                viewHolder.setText(R.id.title_tv, item.title);
                final StarBar starBar = (StarBar) viewHolder.getView(R.id.star_bar);
                // The stars are for display only, so clicks are turned off.
                starBar.setTotalStarNum(5)
                        .setEmptyStar(R.drawable.evaluate_empty_star_02)
                        .setFillStar(R.drawable.evaluate_fill_star)
                        .setFillStarNum((int) Math.round(item.score / 2d))
                        .setStarClickable(false)
                        .rebuildStars();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.score_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list moves with the enclosing layout instead of scrolling
        // separately.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
