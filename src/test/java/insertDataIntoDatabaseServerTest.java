/*
 * Runs the server class in a child JVM against a local PostgreSQL database and checks three
 * behaviours: it prints the current row count of iplogging and then adds at least two rows; it
 * exits with status 1 and prints the driver exception to stderr when the database cannot be
 * reached; and sendPingRequest returns a non-negative result without printing, or throws for an
 * unresolvable host.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class insertDataIntoDatabaseServerTest {

	/**
	 * Reuses this JVM's classpath, passes the database URL as db.url and points JDK name
	 * resolution at stubs/hosts.
	 */
	static Process start(String url) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Ddb.url=" + url, "-Djdk.net.hosts.file=stubs/hosts",
				"insertDataIntoDatabaseServer").start();
	}

	static long count(Connection c) throws Exception {
		ResultSet rset = c.createStatement().executeQuery("select count(*) from iplogging");
		rset.next();
		return rset.getLong(1);
	}

	@Test
	public void mainCountsThenInserts() throws Exception {
		String url = "jdbc:postgresql://localhost:5432/mydb";
		try (Connection c = DriverManager.getConnection(url, "dbuser", "")) {
			long before = count(c);
			Process p = start(url);
			try {
				BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
				assertEquals("Total number of records = " + before, out.readLine());
				// Polls up to 50 times at 100 ms, about five seconds, and stops early once two
				// rows were added.
				for (int I = 0; I < 50 && count(c) < before + 2; ++I) {
					TimeUnit.MILLISECONDS.sleep(100);
				}
				assertTrue(count(c) >= before + 2);
			} finally {
				p.destroy();
			}
		}
	}

	@Test
	public void mainPrintsErrorAndExitsWithOne() throws Exception {
		// Port 1 is expected to refuse connections, which forces the error path.
		Process p = start("jdbc:postgresql://localhost:1/mydb");
		try {
			assertEquals(1, p.waitFor());
			String err = new String(p.getErrorStream().readAllBytes());
			assertTrue(err, err.startsWith("org.postgresql.util.PSQLException"));
		} finally {
			p.destroy();
		}
	}

	@Test
	public void sendPingRequestTimesHostOrThrows() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			assertTrue(insertDataIntoDatabaseServer.sendPingRequest("www.telekom.de") >= 0);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("", printed.toString());
		assertThrows(UnknownHostException.class, () -> insertDataIntoDatabaseServer.sendPingRequest("unknown.host.invalid"));
	}
}
