package com.valviria.bx.prasadiklib;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The tests' start of the server stand-in (stubs/server) on prasadik_url's port, 8642. */
public class ServerStandIn {

    /** Serves dataDir; waits while another run on this machine holds the port. */
    public static HttpServer start(File dataDir) throws Exception {
        // the stand-in is package-less, so reached by name
        Method myStart = Class.forName("StubServer").getMethod("start", int.class, File.class);
        for (int myTry = 0; ; myTry++) {
            try {
                return (HttpServer) myStart.invoke(null, 8642, dataDir);
            } catch (InvocationTargetException e) {
                if (myTry == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** A copy of stubs/server/data, for a run that changes the server's files. */
    public static File copyOfData() throws Exception {
        File myDataDir = Files.createTempDirectory("server-data").toFile();
        Path mySource = new File("stubs/server/data").toPath();
        try (Stream<Path> myPaths = Files.walk(mySource)) {
            for (Path myPath : (Iterable<Path>) myPaths::iterator) {
                Path myTarget = myDataDir.toPath().resolve(mySource.relativize(myPath).toString());
                if (Files.isDirectory(myPath)) {
                    Files.createDirectories(myTarget);
                } else {
                    Files.copy(myPath, myTarget);
                }
            }
        }
        return myDataDir;
    }
}
