#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar
# (target/aar-test for tests), puts their classes on the class path, makes R and the resource
# table with Debian's aapt, tells Robolectric where they are, and makes the backend stand-in's
# hosts file and certificate for the test JVM.
set -e
T=$PWD/target
rm -rf "$T/aar-x" "$T/assets" && mkdir -p "$T/aar-x" "$T/assets" "$T/classes" "$T/generated-sources/r" \
  "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  name=$(basename "$aar" .aar) classes=$T/classes
  if [[ $aar == */aar-test/* ]]; then
    [ -e "$T/aar/$name.aar" ] && continue
    classes=$T/test-classes
  fi
  dir=$T/aar-x/$name && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
  if [ -d "$dir/res" ]; then
    # aapt v1 knows only the long form of an id item.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.wellatia.app
END
echo "127.0.0.1 backend.example localhost $(hostname)" > "$T/hosts"
[ -e "$T/backend.p12" ] || keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=backend.example \
  -ext SAN=dns:backend.example -storetype PKCS12 -keystore "$T/backend.p12" -storepass backend -keypass backend
