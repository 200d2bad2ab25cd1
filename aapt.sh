#!/usr/bin/env bash
# Android resource step of the plain-Maven build; exec-maven-plugin runs it in generate-sources.
#   $1  application package (com.example.bbc.ipos)
#   $2  ':'-separated list of the project's AAR files (maven-dependency-plugin build-classpath)
# Needs Debian's: apt-get install -y aapt android-framework-res unzip
#  1. unpacks every AAR; its classes.jar (+ libs/*.jar) go into target/classes (javac + surefire see them)
#  2. rewrites three AAPT2-only constructs that aapt v1 rejects (in a copy of app res and in AAR res)
#  3. aapt: R.java for the app AND for every AAR package (same ids) + target/resources.ap_
#  4. writes com/android/tools/test_config.properties so Robolectric loads that manifest + apk
set -euo pipefail
PKG=$1 AARS=$2
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk   # API 29 framework resources

rm -rf "$T/aar" "$T/res" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
cp -r src/main/res "$T/res"

RES=() PKGS=()
IFS=: read -ra FILES <<< "$AARS"
for f in "${FILES[@]}"; do
  [[ $f == *.aar ]] || continue
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  # library classes read their own R (androidx.appcompat.R ...); AARs ship only R.txt
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# aapt v1 rejects: <id name=x/>, format= on android:* attrs in <declare-styleable>,
# and @id/x used before the @+id/x that defines it. Rewrite to what it accepts.
find "$T"/res "$T"/aar/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr[^>]*name="android:/ s/ format="[^"]*"//' {} +
find "$T"/res "$T"/aar/*/res -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S "$T/res" "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
