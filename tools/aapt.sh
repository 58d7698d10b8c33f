#!/bin/bash
# Android resource step of the plain-Maven build; exec-maven-plugin runs it in generate-sources, in the project dir.
# Needs Debian's packages aapt (for aapt2) and android-framework-res, plus unzip.
# Usage: aapt.sh <android-all.jar>   (the jar gives the API 30-35 framework symbols, see gen-shim.sh)
# In:  target/aars/*.aar (put there by maven-dependency-plugin:copy), src/main/AndroidManifest.xml, src/main/res,
#      src/main/assets
# Out: target/classes/...                       classes.jar of every AAR, unpacked (javac and Robolectric see them there)
#      target/generated-sources/r/.../R.java     R of the app and of every AAR's package (same ids)
#      target/app.ap_                            compiled resources, manifest and assets, loaded by Robolectric
#      target/test-classes/com/android/tools/test_config.properties   tells Robolectric where these are
set -euo pipefail
T=$PWD/target; W=$T/aapt; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W/flat" "$W/shim/res/values" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# Debian's framework-res.apk is API 29: add the API 30-35 public framework symbols (android:lStar,
# @android:color/system_*, ...) with their real ids from a small extra "android" package.
bash tools/gen-shim.sh "$1" "$FW" > "$W/shim/res/values/android-shim.xml"
echo '<manifest package="android"/>' > "$W/shim/AndroidManifest.xml"
aapt2 compile --dir "$W/shim/res" -o "$W/shim.zip"
aapt2 link --manifest "$W/shim/AndroidManifest.xml" "$W/shim.zip" -o "$W/android-shim.apk"

pkgs=(); res=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$W/aar/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ ! -d "$d/res" ] || [ -z "$(ls -A "$d/res")" ]; then continue; fi
  # <macro> resources (material >= 1.7) are unknown to this aapt2: replace each @macro/x by its value.
  if grep -qs '<macro ' "$d"/res/values*/*.xml; then
    grep -ho '<macro name="[^"]*">[^<]*</macro>' "$d"/res/values*/*.xml | sed -e 's/[&|\\]/\\&/g' \
      -e 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#s|@macro/\1\\b|\2|g#' > "$W/$n-macros.sed"
    grep -rlZ -e '@macro/' -e '<macro ' "$d/res" | xargs -0 sed -i -f "$W/$n-macros.sed" -e '/<macro name=/d'
  fi
  aapt2 compile --dir "$d/res" -o "$W/flat/$n.zip"
  res+=(-R "$W/flat/$n.zip")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o "$W/flat/app.zip"; res+=(-R "$W/flat/app.zip"); fi

if [ -d src/main/assets ]; then res+=(-A src/main/assets); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$FW" -I "$W/android-shim.apk" --manifest src/main/AndroidManifest.xml "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" --java "$T/generated-sources/r" -o "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
EOF
