#!/bin/bash
# Unpacks copied AARs (target/aar/{main,test}) into the class dirs; aapt makes R and resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target S=(-S src/main/res) P=()
for a in $(cd $T/aar 2>/dev/null && find . -name '*.aar' | sort); do
  d=$T/android/aar/$a c=$T/classes
  [[ $a == ./test/* ]] && c=$T/test-classes
  rm -rf $d && mkdir -p $d $c && (cd $d && jar xf $T/aar/$a)
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $c && jar xf $j); done
  [[ $a == ./test/* ]] && continue
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" \
  --extra-packages $(printf '%s\n' "${P[@]}" | sort -u | paste -sd:) \
  -J $T/generated-sources/r -F $T/android/resources.ap_
