#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar, puts
# their classes into target/classes, links the app's res and theirs with Debian's aapt into
# target/app.apk (R classes into target/generated-sources/r), and makes the stand-in config
# server's self-signed certificate with the trust store and hosts file that the runs point to.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(); paquetes=()
for a in $t/aar/*.aar; do
	d=${a%.aar}
	rm -rf "$d"; unzip -q -o "$a" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'
	done
	[ -d "$d/res" ] && res+=(-S "$d/res")
	paquetes+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${paquetes[*]}")" -J $t/generated-sources/r -F $t/app.apk
if [ ! -f $t/confianza.jks ]; then
	keytool -genkeypair -alias servidor -keyalg RSA -validity 3650 -dname CN=www.config-server.example \
		-ext SAN=dns:www.config-server.example,dns:localhost -keystore $t/servidor.jks -storepass servidor -keypass servidor
	keytool -exportcert -alias servidor -keystore $t/servidor.jks -storepass servidor -file $t/servidor.cer
	keytool -importcert -noprompt -alias servidor -file $t/servidor.cer -keystore $t/confianza.jks -storepass confianza
fi
printf '127.0.0.1 www.config-server.example\n127.0.0.1 localhost\n' > $t/hosts
