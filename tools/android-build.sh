#!/usr/bin/env bash
# Android side of the build, run by Maven at generate-sources (pom.xml, exec-maven-plugin):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar and puts its classes into
#     target/classes (test-scope AARs, in target/aar-test, into target/test-classes), so that javac, kotlinc
#     and the tests see them;
#  2. links src/main/AndroidManifest.xml, src/main/res (and src/main/assets) with the AARs' res through Debian's aapt against
#     framework-res.apk: R.java for the app, the packages its code takes R from, and every AAR's package
#     (target/generated-sources/r), and the resource table that Robolectric loads (target/resources.ap_);
#  3. writes the test_config.properties through which Robolectric finds that table and the manifest.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

# The packages that the project's own code takes R from (com.vecore: FunctionAdapter uses com.vecore.R).
own_packages="com.solvalin.wordsaying com.dalmeren.ui com.pelvovik com.dalrivio.camera com.dalrivio.lite com.dalrivio.publik com.valnero.animation com.xs.prompter com.vecore"

# unpack FILE.aar DIR: unpacks the AAR beside itself once and its jars into DIR. AAR res is written for
# aapt2; spellings that Debian's aapt (aapt1) reads otherwise are rewritten: <id name=".."/> items, a
# format given again on a framework attribute inside a declare-styleable, and ids used ahead of their
# definition in a layout (@id/ as @+id/).
unpack() {
  local file=$1 out=$2 aar
  aar="${file%.aar}"
  if ! [ -d "$aar" ] || ! [ "$aar" -nt "$file" ]; then
    rm -rf "$aar"; unzip -qo "$file" -d "$aar"
    if [ -d "$aar/res" ]; then
      find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$aar/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -le 11 ]
    done
    touch "$aar"
  fi
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=""
for file in "$target"/aar/*.aar; do
  unpack "$file" "$target/classes"
  aar="${file%.aar}"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
for file in "$target"/aar-test/*.aar; do
  [ -f "$file" ] && ! [ -f "$target/aar/$(basename "$file")" ] && unpack "$file" "$target/test-classes"
done
extra=$(echo $own_packages $packages | tr ' ' '\n' | grep -vx com.solvalin.wordsaying | sort -u | paste -sd: -)

# The server and archive keys are not in the source: like Gradle's resValue from local.properties, they are
# read from keys.properties (not tracked; lines secretKey=..., zipKey=..., gif3d_zipKey=...) and are empty
# without it, so that the calls that need them fail there.
keys="$target/generated-res/values"; mkdir -p "$keys"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for k in secretKey zipKey gif3d_zipKey; do
    v=$( [ -f "$base/keys.properties" ] && sed -n "s/^$k=//p" "$base/keys.properties" | head -1 | sed 's/&/\&amp;/g;s/</\&lt;/g' || true)
    echo "    <string name=\"$k\" translatable=\"false\">$v</string>"
  done; echo '</resources>'; } > "$keys/keys.xml"
res_args+=(-S "$target/generated-res")

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.solvalin.wordsaying
PROPS
