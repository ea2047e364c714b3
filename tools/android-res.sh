#!/usr/bin/env bash
# Joins the AARs into the build and makes R: unpacks each AAR that maven-dependency-plugin copied to
# target/aars, puts its classes into target/classes, mends what Debian's aapt (aapt1) rejects in its
# resources, runs aapt over the app's and the AARs' resources (R for every package, and
# target/resources.ap_ with the assets), and writes the config through which Robolectric finds them.
set -euo pipefail
package="$1"
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
extra=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt1 takes no format on a redeclared android: attr, and no <id> element.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
                s/<attr\b([^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*")/<attr$1$2/g;
                s/<attr\b([^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"/<attr$1/g;
                s/<id\s+name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/<id\s+name="([^"]*)"\s*><\/id>/<item type="id" name="$1"\/>/g' {} +
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -n "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs that only the tests use (Robolectric's androidx.test) bring their classes to the tests.
for aar in "$target"/test-aars/*.aar; do
    if [ ! -f "$target/aars/$(basename "$aar")" ]; then
        unzip -q -o -d "$target/test-aars/unpacked" "$aar" classes.jar
        unzip -q -n "$target/test-aars/unpacked/classes.jar" -d "$target/test-classes"
    fi
done

extra_packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    ${extra_packages:+--extra-packages "$extra_packages"} \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
