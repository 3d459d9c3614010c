#!/usr/bin/env bash
# Called by the Maven build: unpacks the AARs that the dependency plugin copied, puts their classes
# with the app's, and has Debian's aapt write R (for the app and each AAR) and the
# resource APK, with the assets, that Robolectric loads.
set -euo pipefail
target=$1
aars=$target/aar
res="-S src/main/res"
packages=
for file in "$target"/aar-files/*.aar; do
    dir=$aars/$(basename "$file" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
