#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go into target/classes
# (so javac and the tests see them), their res/ to aapt, which makes R for the app and for each
# library package, and the resource APK that Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars && mkdir -p $t/aars $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=; pkgs=
for f in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "$OLDPWD/$j")
  done
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
rm -rf $t/classes/META-INF
aapt package -f --auto-add-overlay -m -J $t/generated-sources/r --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalsavex.technologies.pss
END
# The API stand-in's TLS key, and a trust store that holds its certificate for the test JVM.
if [ ! -f $t/api-trust.p12 ]; then
  keytool -genkeypair -keyalg RSA -alias api -dname CN=api.field-service.example -ext SAN=dns:api.field-service.example \
    -validity 3650 -storetype PKCS12 -keystore $t/api-key.p12 -storepass apistub -keypass apistub
  keytool -exportcert -rfc -alias api -keystore $t/api-key.p12 -storepass apistub -file $t/api.crt
  keytool -importcert -noprompt -alias api -file $t/api.crt -storetype PKCS12 -keystore $t/api-trust.p12 -storepass apistub
fi
