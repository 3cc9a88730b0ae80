#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with Debian's aapt.
# Usage: android-res.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unz() { unzip -qo "$@" || [ $? -eq 11 ]; }   # 11 = a member pattern matched nothing

work=$out/android; rm -rf "$work"; rm -rf "$out/generated-sources/r"; mkdir -p "$work/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
resdirs=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/aar/$name; mkdir -p "$dir"
  unz "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unz "$jar" -x 'META-INF/MANIFEST.MF' -d "$out/classes"; done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name=".."/>, format= on android: attrs in a styleable, and android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resdirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  dir=$work/test/$(basename "$aar" .aar); mkdir -p "$dir"; unz "$aar" classes.jar -d "$dir"
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out/test-classes"
done
pkgs+=(com.umeng.umzid)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${resdirs[@]}" -J "$out/generated-sources/r" --extra-packages "$extra" \
  --output-text-symbols "$work" -F "$work/resources.ap_"
# The libraries' R classes are for javac only: kotlinc reads just the app's two (faster).
rm -rf "$out/generated-sources/r-lib"; mkdir -p "$out/generated-sources/r-lib"
(cd "$out/generated-sources/r" && find . -name R.java ! -path ./com/bc/translate/wanneng/R.java ! -path ./com/umeng/umzid/R.java \
  -exec cp --parents {} "$out/generated-sources/r-lib" \; -delete)

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=com.bc.translate.wanneng
PROPS
