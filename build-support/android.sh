#!/usr/bin/env bash
# Puts the classes of every AAR dependency on the class path and makes R with aapt.
# Maven resolves AARs but puts none on a class path: the lists written by
# dependency:build-classpath (initialize phase) name them; their classes.jar (and libs/*.jar)
# are unzipped into target/classes, or target/test-classes for the test-only ones.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aapt"
runtime=$(tr ':' '\n' < "$t/aars-runtime.txt" | sed '/^$/d')
testonly=$(tr ':' '\n' < "$t/aars-test.txt" | sed '/^$/d' | grep -vxF "$runtime" || true)
res_dirs=()
explode() { # aar, classes dir
  local group=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
  local dir="$t/aars/$group-$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
}
for aar in $runtime; do explode "$aar" "$t/classes"; done
for aar in $testonly; do explode "$aar" "$t/test-classes"; done

packages=android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.design
packages=$packages:android.support.mediacompat:android.support.transition:android.support.v7.appcompat
packages=$packages:android.support.v7.cardview:android.support.v7.recyclerview:com.facebook.drawee
packages=$packages:uk.co.chrisjenx.calligraphy
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -J "$t/generated-sources/r" --extra-packages "$packages" \
  -F "$t/aapt/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/aapt/resources.ap_
android_custom_package=com.dordalor.app
PROPS
