#!/bin/bash
# Build step run by Maven (generate-sources): takes classes.jar and res/ out of every AAR on the
# class path, compiles the app's resources with them (Debian's aapt), writes R for the app's
# package, for each package whose R the code reads and for each library with resources, and
# writes Robolectric's test_config.properties.
# Usage: build/prepare.sh <class-path file> <base dir>
#        build/prepare.sh --routes <classes dir>
#   (process-classes) lists the route, provider and interceptor classes that arouter-compiler
#   generated, as ARouter's register plugin does at build time; the ARouter initializer registers them.
set -euo pipefail
if [ "$1" = "--routes" ]; then
  cd "$2"
  mkdir -p META-INF
  ls com/alibaba/android/arouter/routes/*.class 2>/dev/null | grep -v '\$[0-9]*\.class$' \
    | sed 's#/#.#g; s#\.class$##' | grep -E '\$\$(Root|Interceptors|Providers)\$\$' > META-INF/arouter-routes.txt || true
  exit 0
fi
CP_FILE=$1
BASE=$2
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
mkdir -p "$T/aar/res" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

packages=()
res_args=()
for aar in $(tr ':' '\n' < "$CP_FILE" | grep '\.aar$'); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || true; }
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# arouter-api, arouter-compiler and AndPermission were built on the support library: jetify them
python3 "$BASE/build/jetify.py" "$T/classes/com/alibaba/android/arouter"
python3 "$BASE/build/jetify.py" "$T/classes/com/yanzhenjie"
P=$T/processor
if [ ! -f "$P/.jetified" ]; then
  jar=$(ls "$P"/arouter-compiler-*.jar)
  python3 "$BASE/build/jetify.py" "$jar" "$jar.new" && mv "$jar.new" "$jar" && touch "$P/.jetified"
fi
echo "arouter.processorpath=$(ls "$P"/*.jar | paste -sd: -)" > "$P/path.properties"

# R of the app's own packages: those imported, and those of files that read R without importing it
SRC=$BASE/src/main/java
packages+=($(grep -rhoE '^import com\.[a-z0-9_.]+\.R;' "$SRC" "$BASE/stubs/java" | sed 's/import //; s/\.R;//' | sort -u))
packages+=($(grep -rlE '(^|[^.a-zA-Z0-9_])R\.(id|layout|string|color|drawable|mipmap|dimen|style|array|anim|menu|attr|styleable|raw|xml)\.' "$SRC" \
  | xargs grep -L '^import .*\.R;' | xargs grep -h '^package ' | sed 's/package //; s/;.*//' | sort -u))
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.dallavan.xamrmyy.pub$' | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=com.dallavan.xamrmyy.pub
PROPS
