#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aar, makes R and
# the resource package with Debian's aapt, points Robolectric at them, and makes the stand-in
# server's self-signed certificate for the hosts in stubs/hosts.
set -euo pipefail
base=$(pwd)
t=$base/target
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aapt" "$t/stubs"
res=()
pkgs=(com.pribenia.allgames.newd)
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-x/$name
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    case "$name" in
        androidx.test.*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    --output-text-symbols "$t/aapt" \
    -F "$t/aapt/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=com.pribenia.allgames
PROPS
if [ ! -f "$t/stubs/truststore.p12" ]; then
    san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext "SAN=$san" -storetype PKCS12 -keystore "$t/stubs/keystore.p12" -storepass changeit -keypass changeit
    keytool -exportcert -alias stubs -keystore "$t/stubs/keystore.p12" -storepass changeit -file "$t/stubs/stubs.cer"
    keytool -importcert -noprompt -alias stubs -file "$t/stubs/stubs.cer" -storetype PKCS12 \
        -keystore "$t/stubs/truststore.p12" -storepass changeit
fi
