/*
 * Runs the greenDAO schema generator in a separate JVM and checks the result against the committed
 * code. Each of the seven generated entity and DAO sources must match its copy under src/main/java
 * exactly.
 */
package com.lanmenex.activity.newone.aktobe;

import com.melmetec.greendaogenerator.ExampleGreenDaoGenerator;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/** The project's greenDAO schema, run as README says (its own JVM, from a working directory beside ../GreenDao/src). */
public class GreenDaoGeneratorTest {

    @Test
    public void generatorWritesTheCommittedEntityAndDaoClasses() throws Exception {
        Path dir = Files.createTempDirectory("greendao");
        Path out = Files.createDirectories(dir.resolve("GreenDao/src"));
        // The child JVM uses this JVM's java binary and classpath. Its working directory is run,
        // so the generator's ../GreenDao/src path lands in the temporary directory.
        Process generator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExampleGreenDaoGenerator.class.getName())
                .directory(Files.createDirectories(dir.resolve("run")).toFile())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, generator.waitFor());
        // The class name is the assert message, so a failure names the file that differs.
        for (String name : new String[] {"DaoMaster", "Street", "StreetDao", "BuildObject", "BuildObjectDao", "MyAddress", "MyAddressDao"})
            assertEquals(name, read(Paths.get("src/main/java/com/melmetec/greendao", name + ".java")),
                    read(out.resolve("com/melmetec/greendao/" + name + ".java")));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
