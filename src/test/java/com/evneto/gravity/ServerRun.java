package com.evneto.gravity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.bukkit.Console;
import org.junit.jupiter.api.BeforeEach;

/** Runs the stand-in server with the plug-in in target/server, the tests' working directory. */
abstract class ServerRun {

	@BeforeEach
	void freshServerFolder() throws IOException {
		// The name check keeps cleanDirectory from emptying any folder but target/server.
		File dir = new File("").getAbsoluteFile();
		assertEquals("server", dir.getName());
		FileUtils.cleanDirectory(dir);
	}

	/** One start of the server, fed these console lines; returns what it printed. */
	static String run(String... lines) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Console.run(new BufferedReader(new StringReader(String.join("\n", lines))),
				new PrintStream(out, true, "UTF-8"), Collections.singletonList(new File("../classes")));
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static String file(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
