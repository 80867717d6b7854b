// Stand-in for the pledge server's GetSustainPayments script, which can't be had here. It keeps the
// payments in memory, seeded from a plain data file (stubs/payments.txt), and answers the requests
// that SPayments builds from its code base, on 127.0.0.1 at the port given on its command line:
//     java -cp target/test-classes PaymentsServer <port> [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Loads the seed file into the payments table, recording each pledge and the highest payment id,
 * from which INSERT counts on. handle pulls Mode, TimeID and Info out of the query, and answer
 * applies them under one lock; the tests also call answer directly. READ lists a pledge's payments
 * sorted by MMDD as fixed-width lines: the id, a 30-wide amount, MMDD and the flag.
 */
public class PaymentsServer implements HttpHandler
{
    // each payment: pledge time id, payment time id, MMDD, amount, flag
    Vector<String[]> payments = new Vector<String[]>();
    Vector<String> pledges = new Vector<String>();
    long last_id = 0;
    HttpServer server;

    public PaymentsServer(int port, String data_file) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(data_file));
        String line;
        while ((line = in.readLine()) != null)
        {
            if (line.trim().equals("") || line.startsWith("#"))
                continue;
            String[] payment = line.trim().split("\\s+");
            payments.addElement(payment);
            if (!pledges.contains(payment[0]))
                pledges.addElement(payment[0]);
            last_id = Math.max(last_id, Long.parseLong(payment[1]));
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }


    public static void main(String[] args) throws IOException
    {
        String data_file = args.length > 1 ? args[1] : "stubs/payments.txt";
        PaymentsServer ps = new PaymentsServer(Integer.parseInt(args[0]), data_file);
        System.out.println("Payments server stand-in on 127.0.0.1:" + ps.get_port());
    }


    public int get_port()
    {
        return server.getAddress().getPort();
    }


    public void handle(HttpExchange ex) throws IOException
    {
        String query = ex.getRequestURI().getRawQuery();
        String reply = "OK\n";
        if (query != null && query.startsWith("GetSustainPayments?"))
        {
            Hashtable<String,String> fields = new Hashtable<String,String>();
            for (String field : query.substring(19).split("&"))
            {
                int eq = field.indexOf('=');
                if (eq > 0)
                    fields.put(field.substring(0,eq), field.substring(eq+1));
            }
            System.out.println("GetSustainPayments " + query.substring(19));
            reply = answer(fields.getOrDefault("Mode",""), fields.getOrDefault("TimeID",""),
                fields.getOrDefault("Info",""));
        }
        byte[] body = reply.getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }


    synchronized String answer(String mode, String time_id, String info)
    {
        boolean by_pledge = mode.equals("READ") || mode.equals("INSERT") ||
            mode.equals("UPDATEALL") || mode.equals("ACTIVATEALL");
        if (!by_pledge && !mode.equals("UPDATE") && !mode.equals("DELETE"))
            return "Error: unknown mode " + mode + "\n";
        if (by_pledge && !pledges.contains(time_id))
            return "Error: the pledge " + time_id + " could not be found. It may have been deleted.\n";
        String[] found = null;
        for (String[] payment : payments)
            if (payment[1].equals(time_id))
                found = payment;
        if (!by_pledge && found == null)
            return "Error: the payment " + time_id +
                " could not be found because another user has changed or deleted it. Open the pledge again.\n";

        if (mode.equals("READ"))
        {
            Vector<String[]> rows = new Vector<String[]>();
            for (String[] payment : payments)
                if (payment[0].equals(time_id))
                    rows.addElement(payment);
            rows.sort((a, b) -> a[2].compareTo(b[2]));
            String reply = "";
            for (String[] payment : rows)
                reply += String.format(Locale.ROOT, "%-13s%30.2f%s%s\n", payment[1],
                    Double.parseDouble(payment[3]), payment[2], payment[4]);
            return reply;
        }
        if (mode.equals("DELETE"))
            payments.remove(found);
        if (mode.equals("UPDATEALL") || mode.equals("ACTIVATEALL"))
            for (String[] payment : payments)
                if (payment[0].equals(time_id))
                    payment[4] = mode.equals("UPDATEALL") ? "N" : "Y";
        if (mode.equals("INSERT") || mode.equals("UPDATE"))
        {
            // Info: constituent ID, MM, DD, the amount in 13 characters, the flag; read from its end
            int n = info.length();
            String mmdd = info.substring(n-18,n-14), amount = info.substring(n-14,n-1).trim();
            String flag = info.substring(n-1);
            if (mode.equals("INSERT"))
                payments.addElement(new String[] { time_id, String.format("%013d", ++last_id),
                    mmdd, amount, flag });
            else
            {
                found[2] = mmdd;
                found[3] = amount;
                found[4] = flag;
            }
        }
        return "OK\n";
    }
}
