#!/usr/bin/env bash
# Lancé par Maven dans target/ : déballe les AAR, fait R et resources.ap_ avec aapt, écrit la config de Robolectric.
set -e
app=$1
mkdir -p classes test-classes/com/android/tools r
res=() pkgs=()
for d in aar/*; do
  (cd $d && unzip -qo *.aar)
  case $d in *monitor*|*espresso*) out=test-classes;; *) out=classes;; esac
  [ ! -f $d/classes.jar ] || (cd $out && unzip -qo ../$d/classes.jar)
  if [ -d $d/res ]; then
    # aapt1 ne lit pas le <id name="x"/> d'aapt2
    find $d/res -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' {} +
    res+=(-S $d/res) pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M $app/src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S $app/src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belvilia.tv\n' \
  $app/src/main/AndroidManifest.xml $PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
