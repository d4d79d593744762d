#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the support AARs on the class path (test-only
# AARs on the test class path), compiles the app's resources with Debian's aapt into R classes and a
# resources apk, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    case "$aar" in *androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out"; fi
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    -S $t/aar/com.android.support.appcompat-v7-28.0.0/res \
    -S $t/aar/com.android.support.support-compat-28.0.0/res \
    -S $t/aar/com.android.support.coordinatorlayout-28.0.0/res \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.omegaappatore.hd.video.hd1080p.player.flv
PROPS
