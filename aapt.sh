#!/bin/sh
# Called by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile/runtime scope) and target/aar/test (test-only, e.g. androidx.test:monitor).
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { echo "need Debian packages: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
# 1. Unpack every AAR; its classes.jar (and libs/*.jar) is unzipped into the class directory,
#    which is how it gets onto javac's and surefire's class paths.
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for a in $T/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ ! -f "$j" ] || unzip -qo "$j" -d $out
    done
  done
done
# 2. One resource table for app + libraries (app res first = highest priority), compiled with the
#    manifest into target/app.ap_ for Robolectric, plus R.java for the app package and for every
#    library package that has resource symbols (its R.txt is not empty).
RES="-S src/main/res"
PKGS=""
for d in $T/aar/main/*/; do
  [ -z "$(ls -A "$d/res" 2>/dev/null)" ] || RES="$RES -S ${d}res"
  [ ! -s "$d/R.txt" ] || PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES \
  -I $FW \
  -J $T/generated-sources/r --extra-packages "$PKGS" \
  -F $T/app.ap_
