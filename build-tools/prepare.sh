#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the libraries' AARs, puts their classes
# in target/classes, links the app's and the libraries' resources with Debian's aapt into
# target/resources.ap_ and R, and writes the test_config.properties through which Robolectric
# finds the app's manifest, assets and resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/unpacked" "$t/classes" "$t/generated-sources/r" "$t/generated-sources/viewpagerindicator/com/viewpagerindicator" \
    "$t/test-classes/com/android/tools" "$base/src/main/assets"

res=(-S "$base/src/main/res")
packages=()
for lib in "$t"/aars/*.aar "$t"/aars/*.apklib; do
    [ -f "$lib" ] || continue
    name=$(basename "$lib")
    dir=$t/unpacked/$name
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"
        # An apklib's libs/ holds an old copy of the support library: its classes stay out.
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            case $name in *.apklib) continue ;; esac
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
        done
        touch "$dir.done"
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    case $name in
        # androidx.core's res is linked instead: the two clash on three attributes.
        com.android.support.support-compat-*) continue ;;
        # Only the CirclePageIndicator and its interface are compiled from this source library.
        com.viewpagerindicator.library-2.4.1.apklib)
            cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
                "$t/generated-sources/viewpagerindicator/com/viewpagerindicator/" ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.funnymemecreator
PROPS
