#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs, makes their res digestible for Debian's aapt1,
# writes R.java and target/resources.ap_, and puts the AARs' classes on the compile and test classpaths.
set -euo pipefail
cd "$(dirname "$0")"
T=target APP=com.zenlerix.deve.domiserver
rm -rf $T/aar $T/generated-sources/r $T/r-full
mkdir -p $T/aar $T/generated-sources/r $T/r-full $T/classes $T/test-classes
res=() pkgs=()
for f in $(find $T/aars $T/test-aars -name '*.aar' | sort); do
  d=$T/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  out=$T/classes; case $f in $T/test-aars/*) out=$T/test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  [ $out = $T/classes ] || continue
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
  [ -d $d/res ] || continue
  res+=(-S $d/res)
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' -e '/<item name="android:lStar">/d' {} +
  find $d/res -name '*.xml' -not -path '*/values*' -exec sed -i -E \
    -e 's#="@id/#="@+id/#g' -e 's# android:lStar="[^"]*"##g' {} +
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $T/r-full -F $T/resources.ap_
# The app's R with nested classes left open; each library R only extends them (a full R per package is ~2 MB).
r=$T/generated-sources/r/${APP//.//}
mkdir -p $r
sed -E -e 's/public static final class/public static class/' \
  -e 's/^(\s*)public static final int ColorStateListItem_lStar = (.*)$/&\n\1public static final int ColorStateListItem_android_lStar = \2/' \
  $T/r-full/${APP//.//}/R.java > $r/R.java
kinds=$(grep -oE 'public static final class \w+' $T/r-full/${APP//.//}/R.java | awk '{print $5}')
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ $p = $APP ] && continue
  mkdir -p $T/generated-sources/r/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > $T/generated-sources/r/${p//.//}/R.java
done
