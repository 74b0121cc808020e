#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for here, run from the project's root at
generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied to target/aar and puts
their classes in target/classes; compiles the app's resources and the AARs' with Debian's aapt into
target/resources.ap_, the APK that Robolectric loads; writes each library's R class with the final ids.
The app's own R is the committed src/main/java/com/lorroren/smarllock/R.java (res/values/public.xml
keeps its ids)."""
import glob, os, re, shutil, subprocess, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = "target/generated-sources"


def unpack(aar):
    out = aar[:-4]
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in glob.glob(out + "/classes.jar") + glob.glob(out + "/libs/*.jar"):
        with zipfile.ZipFile(jar) as z:
            z.extractall("target/classes")
    return out


def fix_res(res):
    """Rewrites the three forms in these AARs that aapt1 rejects."""
    for path in glob.glob(res + "/values*/*.xml") + glob.glob(res + "/layout*/*.xml"):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        if "/layout" in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def symbols(path):
    """R.txt lines as {(kind, type, name): value}."""
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[tuple(parts[:3])] = parts[3].strip()
    return table


def write_r(package, names, final):
    lines = ["package %s;\n\npublic final class R {" % package]
    for rtype in sorted({t for _, t, _ in names}):
        lines.append("  public static final class %s {" % rtype)
        for kind, t, name in sorted(n for n in names if n[1] == rtype):
            value = final.get((kind, t, name))
            if value is not None:
                lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}\n")
    folder = os.path.join(GEN, "r", *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(folder + "/R.java", "w").write("\n".join(lines))


def main():
    libraries = [unpack(aar) for aar in sorted(glob.glob("target/aar/*.aar"))]
    res_dirs = [d + "/res" for d in libraries if os.path.isdir(d + "/res")]
    for res in res_dirs:
        fix_res(res)
    aapt_out = GEN + "/aapt"
    os.makedirs(aapt_out, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-S", "src/main/res"]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-J", aapt_out, "--output-text-symbols", aapt_out, "-F", "target/resources.ap_"]
    subprocess.run(command, check=True)
    final = symbols(aapt_out + "/R.txt")
    packages = {}
    for lib in libraries:
        manifest = open(lib + "/AndroidManifest.xml", encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(lib + "/R.txt"):
            packages.setdefault(package, set()).update(symbols(lib + "/R.txt"))
    shutil.rmtree(GEN + "/r", ignore_errors=True)
    for package, names in packages.items():
        write_r(package, names, final)
    config = "target/test-classes/com/android/tools"
    os.makedirs(config, exist_ok=True)
    with open(config + "/test_config.properties", "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath("target/resources.ap_"))


main()
