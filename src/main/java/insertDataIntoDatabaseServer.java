/*
 * Logs response times for one host into a PostgreSQL table. Main connects, counts and prints the
 * rows already in iplogging, then 20000 times calls sendPingRequest, inserts the result with the
 * database's current time, and waits 500 ms. Any exception prints its class and message and exits
 * with status 1.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

public class insertDataIntoDatabaseServer {

	public static void main(String args[]) throws UnknownHostException, IOException {
		Connection c = null;
        // The db.url system property overrides the built-in default URL.
        String url = System.getProperty("db.url", "jdbc:postgresql://192.168.178.34:5432/mydb");
        String user = "dbuser";
        String password="";

          try { 
          Class.forName("org.postgresql.Driver");
    
          //Create a connection to your DB
          c = DriverManager.getConnection(url, user, password);
          Statement stmt = c.createStatement();
          // Every row is read only to be counted.
          ResultSet rset = stmt.executeQuery("SELECT * FROM iplogging;");        
          int rowCount = 0;
            while(rset.next()) 
            { 
            rowCount++;
            } 
            System.out.println("Total number of records = " + rowCount);
            
          // At 500 ms of sleep per sample, 20000 samples take at least 10000 seconds.
          for (int I=0; I<20000; ++I) {
				long responseTime = sendPingRequest("www.telekom.de");
				stmt.executeUpdate("insert into iplogging(time,restime) values('NOW()','"
						+ responseTime + "'" + ")");
				TimeUnit.MILLISECONDS.sleep(500);
				}

            // Close the statement and connection 
            rset.close(); 
      	    stmt.close();
            c.close(); 
              }
           catch (Exception e) { 
           //Print error message
           System.err.println( e.getClass().getName()+": "+ e.getMessage() ); 
           //Exit
           System.exit(1); 
           } 
        
         
       
	}

	public static long sendPingRequest(String ipAddress) throws UnknownHostException, IOException {
		// The measured time includes the name lookup as well as the reachability check.
		long timeMilli1 = ZonedDateTime.now().toInstant().toEpochMilli();
		
		InetAddress address = InetAddress.getByName(ipAddress);
		// Waits at most 50 ms. An unreachable host returns 0, and main stores that 0 like any
		// other time.
		if (address.isReachable(50)) {
			return ZonedDateTime.now().toInstant().toEpochMilli() - timeMilli1;
		} else {
			System.out.println("Sorry ! We can't reach to this host");
			return 0;
		}

	}

}
