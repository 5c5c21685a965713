#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, links every R with one aapt run,
# puts the AARs' classes on the class path (target/classes) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/generated-sources/r $T/classes
ress=() pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    ress+=(-S "$d/res")
  fi
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# The test-only AARs (androidx.test, used by Robolectric) go on the test class path.
mkdir -p $T/test-classes
for aar in $T/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar-x/test-$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" classes.jar -d "$d" || continue
  unzip -q -o "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
done
# Every package whose R the code uses (one line each in tools/r-packages.txt).
while read -r p; do [ -n "$p" ] && [ "${p:0:1}" != "#" ] && pkgs+=("$p"); done < tools/r-packages.txt
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
own=(-S src/main/res)
for r in stubs/res; do [ -d "$r" ] && own+=(-S "$r"); done
# Assets (data files the code opens through getAssets()).
if [ -d src/main/assets ]; then own+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${own[@]}" "${ress[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=weaver.fw.com
P
