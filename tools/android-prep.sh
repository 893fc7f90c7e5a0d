#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources as: android-prep.sh <basedir> <build dir>.
# Input: the .aar files that maven-dependency-plugin copied to target/aars/main (compile/runtime scope)
# and target/aars/all (incl. test scope). Output:
#   target/classes       <- classes.jar (+ libs/*.jar) of every main AAR   (hard-linked from target/aar-classes/main)
#   target/test-classes  <- same for test-only AARs                      (hard-linked from target/aar-classes/test)
#   target/generated-sources/r/**/R.java  app package + every AAR package, one id space (aapt --extra-packages)
#   target/resources.ap_                  compiled resources + manifest for Robolectric binary mode
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "android-prep: run 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }

stamp=$T/android-prep.stamp
if [ ! -f $stamp ] || [ -n "$(find $BASE/pom.xml $BASE/tools $BASE/src/main/res $BASE/src/main/AndroidManifest.xml $T/aars/main $T/aars/all -newer $stamp -print -quit)" ]; then
  rm -rf $T/aars/x $T/aar-classes $T/generated-sources/r
  mkdir -p $T/aars/x/main $T/aars/x/all $T/aar-classes/main $T/aar-classes/test $T/generated-sources/r
  # 1. explode each .aar (maven-dependency-plugin has no 'aar' unarchiver); exit 11 = some pattern had no match
  for set in main all; do
    for a in $T/aars/$set/*.aar; do
      unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$T/aars/x/$set/$(basename "$a" .aar)" 2>/dev/null || [ $? -eq 11 ]
    done
  done
  unpack() { # $1 exploded aar dir, $2 dest
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; true; }
  for d in $T/aars/x/main/*/; do unpack "$d" $T/aar-classes/main; done
  for d in $T/aars/x/all/*/; do [ -d "$T/aars/x/main/$(basename "$d")" ] || unpack "$d" $T/aar-classes/test; done
  rm -f $T/aar-classes/*/META-INF/MANIFEST.MF

  # 2. aapt 1 (Debian, v10) predates aapt2-only syntax: rewrite <id name="x"/> to <item type="id" name="x"/>,
  #    and drop android:lStar (API 31; framework-res.apk is API 29) from styleables; its R field is aliased below.
  find $T/aars/x/main/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\/>/d'

  # 3. aapt: app res first (wins), every AAR's res as overlay; one R.java per AAR package with the same ids
  args=(); pkgs=()
  for d in $T/aars/x/main/*/; do
    [ -d "$d/res" ] && args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  assets=(); [ -d $BASE/src/main/assets ] && assets=(-A $BASE/src/main/assets)
  # framework-res.apk is API 29: drop the API 31 manifest attribute from aapt's copy (Robolectric reads the source)
  mkdir -p $T/aapt && sed '/android:dataExtractionRules=/d' $BASE/src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $T/aapt/AndroidManifest.xml -S $BASE/src/main/res "${args[@]}" "${assets[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
  # androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to ColorStateListItem_lStar's index
  find $T/generated-sources/r -name R.java -print0 | xargs -0 sed -i -E \
    's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#'
  touch $stamp
else
  echo "android-prep: AARs/resources up to date"
fi

# 4. Every build: fresh output dirs holding only library classes. (kapt must see AAR classes, but must not see
#    the previous build's app classes, or Dagger skips regenerating factories that javac then misses.)
rm -rf $T/classes $T/test-classes
cp -al $T/aar-classes/main $T/classes 2>/dev/null || cp -a $T/aar-classes/main $T/classes
cp -al $T/aar-classes/test $T/test-classes 2>/dev/null || cp -a $T/aar-classes/test $T/test-classes
mkdir -p $T/test-classes/com/android/tools
apppkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $BASE/src/main/AndroidManifest.xml | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=$apppkg
P
