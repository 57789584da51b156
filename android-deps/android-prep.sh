#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin into target/aars and makes them usable on a plain JVM:
#   * classes.jar (+ libs/*.jar) of every AAR  -> merged into target/classes (this module's jar)
#   * res/ of every AAR + the sdk's own res/   -> one aapt (v1) run: resource APK + R.java for the sdk
#                                                 package and every AAR package (non-final ids)
#   * R.java                                   -> compiled into target/classes
#   * com/android/tools/test_config.properties -> target/classes, read by Robolectric (binary resources mode)
# usage: android-prep.sh <module target dir> <sdk src/main dir> <sdk package>
set -euo pipefail
shopt -s nullglob
T=$1 MAIN=$2 PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework resources
if ! command -v aapt >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null; then
  echo "android-prep.sh: needs Debian packages aapt android-framework-res unzip (.ci/run installs them)" >&2; exit 1
fi
W=$T/android CLASSES=$T/classes
rm -rf "$W"; mkdir -p "$W/aar" "$W/res" "$W/gen" "$CLASSES"
trap 'rm -rf "$T/aars"' EXIT   # copy-dependencies refills it on every build; never keep stale AARs

# 1. unpack every AAR; merge its classes into target/classes
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$W/aar/$n
  unzip -qq -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qq -o "$j" -d "$CLASSES"; done
  min=$(sed -n 's/^minCompileSdk=//p' "$d/META-INF/com/android/build/gradle/aar-metadata.properties" 2>/dev/null || true)
  if [ -n "$min" ] && [ "$min" -gt 35 ]; then echo "WARNING: $n needs compileSdk $min (> 35)" >&2; fi
done

rm -rf "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/module-info.class" "$CLASSES/META-INF/versions"

# 2. library resources (copied, then patched): aapt v1 only knows the API 29 framework. For every
#    android:<attr> that framework-res.apk does not define (today only android:lStar, API 31, in androidx.core):
#    - <attr name="android:X"/> in a <declare-styleable> becomes a local attr "android_X", so the R field
#      (e.g. R.styleable.ColorStateListItem_android_lStar, read by androidx.core) still exists;
#    - style items <item name="android:X"> and XML attributes android:X="..." are dropped.
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$W/framework-attrs.txt"
grep -rhoE --include='*.xml' '(android:[A-Za-z0-9_]+=|name="android:[A-Za-z0-9_]+")' "$W"/aar/*/res 2>/dev/null \
  | sed -E 's/^name="android:|^android:|[="]+$//g' | sort -u | comm -23 - "$W/framework-attrs.txt" > "$W/unknown-attrs.txt" || true
U=$(paste -sd'|' "$W/unknown-attrs.txt")
echo "android-prep.sh: attrs unknown to framework-res: ${U:-none}"
# aapt v1 also lacks aapt2's <id name="x"/> shorthand: rewrite it as <item type="id" name="x"/>
SED=(-e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g')
[ -n "$U" ] && SED+=(
  -e "s#<attr name=\"android:($U)\"[[:space:]]*/>#<attr name=\"android_\\1\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>#"
  -e "/<item name=\"android:($U)\"/d"
  -e "s/[[:space:]]android:($U)=\"[^\"]*\"//g")
RES_ARGS=(-S "$MAIN/res")
PKGS=()
for d in "$W"/aar/*/; do
  n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  [ -d "$d/res" ] || continue
  r=$W/res/$n; cp -r "$d/res" "$r"
  find "$r" -name '*.xml' -exec sed -i -E "${SED[@]}" {} +
  RES_ARGS+=(-S "$r")
done

# 3. manifest for aapt and Robolectric: the sdk's own manifest, with package= added when absent
#    (and Gradle's ${applicationId} placeholder replaced by the package)
sed -E -e '0,/<manifest /{/package=/!s/<manifest /<manifest package="'"$PKG"'" /}' -e 's/\$\{applicationId\}/'"$PKG"'/g' \
  "$MAIN/AndroidManifest.xml" > "$W/AndroidManifest.xml"
mkdir -p "$W/assets"; [ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$W/assets/"

# 4. one aapt run -> resource APK + R.java (module package + every AAR package)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$W/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" -A "$W/assets" \
  -J "$W/gen" --extra-packages "$EXTRA" -F "$W/resources.ap_"
find "$W/gen" -name R.java > "$W/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$W/r-sources.txt" 2>&1 | grep -v '^warning: \[options\]' || true

# 5. Robolectric's build-system contract (binary resources mode)
mkdir -p "$CLASSES/com/android/tools"
cat > "$CLASSES/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$W/resources.ap_
android_merged_manifest=$W/AndroidManifest.xml
android_custom_package=$PKG
EOF
echo "android-prep.sh: $(ls "$T"/aars/*.aar | wc -l) AARs, $(wc -l < "$W/r-sources.txt") R classes, $(du -h "$W/resources.ap_" | cut -f1) resource APK"
