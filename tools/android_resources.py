#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path and links the
app's and the libraries' resources with Debian's aapt2 against the API 29 framework.

Inputs: target/aars/*.aar (copied by maven-dependency-plugin), src/main/res, src/main/AndroidManifest.xml.
Outputs: target/classes (library classes), target/resources.ap_, target/generated-sources/r (R classes),
target/classes/com/android/tools/test_config.properties (how Robolectric finds the resources).
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AAPT2 = "/usr/lib/android-sdk/build-tools/debian/aapt2"
AAPT = "/usr/lib/android-sdk/build-tools/debian/aapt"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "selnerex.com.selnerex"
# The maker's library is built into the app: its code reads R under its own package.
OWN_LIBRARY_PACKAGES = {"com.example.commoncodelibrary"}
ANDROID_NS = "http://schemas.android.com/apk/res/android"


def run(cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return p.stdout


def public_framework_attrs():
    out = subprocess.run([AAPT, "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x01[0-9a-f]+ android:attr/([^:]+): flags=0x40000000", out))


def unpack_aars(aar_dir, classes_dir, lib_res_dir):
    """Returns [(name, package, res folder or None)] in the order of the file names."""
    libs = []
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        base = name[:-4]
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            manifest = aar.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    extract_jar(aar.read(entry), classes_dir)
            res = None
            if any(e.startswith("res/") and not e.endswith("/") for e in aar.namelist()):
                res = os.path.join(lib_res_dir, base)
                shutil.rmtree(res, ignore_errors=True)
                for entry in aar.namelist():
                    if entry.startswith("res/") and not entry.endswith("/"):
                        aar.extract(entry, res)
                res = os.path.join(res, "res")
        libs.append((base, package, res))
    return libs


def extract_jar(data, classes_dir):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", entry):
                continue
            out = os.path.join(classes_dir, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def rewrite_library_res(res, public_attrs):
    """Makes current library resources link against API 29 (never applied to the app's own)."""
    macros = {}
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)(-|$)", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, f)
                text = open(path, encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[name] = value.strip()
    for folder in os.listdir(res):
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)

            def private(name):
                return name not in public_attrs

            new = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                         lambda m: "" if private(m.group(1)) else m.group(0), new)
            new = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                         lambda m: "" if private(m.group(1)) else m.group(0), new)
            new = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*/>',
                         lambda m: "" if private(m.group(1)) else m.group(0), new)
            new = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>',
                         lambda m: m.group(0) if not private(m.group(1)) else
                         '<attr name="android_%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>'
                         % m.group(1), new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def digest(paths):
    h = hashlib.sha1()
    for p in paths:
        for dirpath, _, files in sorted(os.walk(p)) if os.path.isdir(p) else [("", [], [p])]:
            for f in sorted(files):
                fp = os.path.join(dirpath, f)
                h.update(fp.encode())
                h.update(str(os.path.getmtime(fp)).encode())
    return h.hexdigest()


def main():
    aar_dir = os.path.join(TARGET, "aars")
    classes_dir = os.path.join(TARGET, "classes")
    work = os.path.join(TARGET, "aapt")
    lib_res_dir = os.path.join(work, "lib-res")
    gen = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(work, exist_ok=True)

    lib_stamp = os.path.join(work, "libs.stamp")
    libs_key = digest([aar_dir])
    libs_file = os.path.join(work, "libs.txt")
    if not (os.path.exists(lib_stamp) and open(lib_stamp).read() == libs_key):
        public_attrs = public_framework_attrs()
        libs = unpack_aars(aar_dir, classes_dir, lib_res_dir)
        with open(libs_file, "w") as out:
            for base, package, res in libs:
                flat = ""
                if res:
                    rewrite_library_res(res, public_attrs)
                    flat = os.path.join(work, base + ".zip")
                    run([AAPT2, "compile", "--dir", res, "-o", flat])
                out.write("%s %s %s\n" % (base, package, flat))
        open(lib_stamp, "w").write(libs_key)
    libs = [line.split(" ") for line in open(libs_file).read().splitlines()]

    app_flat = os.path.join(work, "app.zip")
    app_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.exists(app_flat):
        os.remove(app_flat)
    run([AAPT2, "compile", "--dir", app_res, "-o", app_flat])

    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = [AAPT2, "link", "-I", FRAMEWORK, "--manifest", manifest, "-o", apk, "--java", gen,
           "--custom-package", APP_PACKAGE, "--auto-add-overlay", "--no-version-vectors"]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for base, package, flat in libs:
        if flat:
            cmd += ["-R", flat]
    cmd += ["-R", app_flat]
    run(cmd)

    # Library code reads its own R classes: each is the app's R under the library's package.
    r_java = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    text = open(r_java).read()
    text = text.replace("public static final class", "public static class")
    open(r_java, "w").write(text)
    nested = re.findall(r"public static class (\w+)", text)
    for package in sorted(({p for _, p, _ in libs} | OWN_LIBRARY_PACKAGES) - {APP_PACKAGE}):
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join("  public static final class %s extends %s.R.%s {}\n" % (n, APP_PACKAGE, n) for n in nested)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    config = os.path.join(classes_dir, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
