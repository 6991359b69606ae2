#!/usr/bin/env bash
# Does the Android build's part that Maven can't, in generate-sources (see pom.xml): unpacks the AARs
# that maven-dependency-plugin copied to TARGET/aar (support library classes into TARGET/classes,
# Robolectric's androidx.test ones into TARGET/test-classes), then compiles src/main/res with every
# AAR's res/ through Debian's aapt into R sources and a resource apk, and points Robolectric at them.
set -euo pipefail
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
generated="$target/generated-sources/r"
res_args=(-S src/main/res)
packages=jp.co.evbelio.android.plushome.lib.v3

rm -rf "$target/aar-unpacked" "$generated"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$generated"
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$(basename "$aar")" in
        androidx.test.*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$generated" --custom-package jp.co.evbelio.android.plus_theme --extra-packages "$packages" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
EOF
