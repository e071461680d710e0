#!/usr/bin/env bash
# Resources: unpacks the AARs (classes onto target/classes, res for aapt), runs Debian's aapt over
# src/main/res and the AARs' res, writes R.java for the app and every AAR package, the resource
# package that Robolectric reads (binary mode) and Robolectric's test_config.properties.
# Usage: build/resources.sh FRAMEWORK_RES_APK   (run from the project root; Maven calls it)
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(pwd)
T=$ROOT/target
mkdir -p "$T/aar-x" "$T/generated-sources" "$T/aapt" "$T/classes/com/android/tools"

RES_ARGS=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir.done" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    # Android 10's aapt knows no <id name=".."/> tag and no android:lStar (API 31)
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
# the keyboard stand-in (stubs/com/android/inputmethod) reads its resources through its own R
PKGS+=(com.android.inputmethod.latin)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

NEW=$(mktemp -d "$T/aapt-new.XXXX")
trap 'rm -rf "$NEW"' EXIT
mkdir -p "$NEW/r"
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -I "$FRAMEWORK" "${ASSETS[@]}" \
  -J "$NEW/r" \
  -F "$NEW/resources.ap_"

# core's classes read ColorStateListItem_android_lStar, which the patched styleable lacks
CORE_R=$NEW/r/androidx/core/R.java
if [ -f "$CORE_R" ] && ! grep -q ColorStateListItem_android_lStar "$CORE_R"; then
  sed -i -E 's#^(\s*)public static final int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$CORE_R"
fi

# only a successful run replaces the R sources and the resource package
rm -rf "$T/generated-sources/r"
mv "$NEW/r" "$T/generated-sources/r"
mv -f "$NEW/resources.ap_" "$T/aapt/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.milerio.android.bluepiano.full
EOF
