// Stand-in for the mobile money server: a small TCP server on localhost with the data of moneyserver.properties.
package com.elvalio.itelmobiledialer.stubs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;

/**
 * Answers one line for each request line: "OK" and its data, or "ERR" and a message.
 * COUNTRIES; TYPES country (each type with its account types); PRICE type account number amount
 * (the amount plus the type's fee, if the balance covers it); TRANSFER type account number amount
 * notification password (checks the password, takes the cost from the balance, answers id,status);
 * STATUS id... (id,status of each known transfer). Status 1 is success, 0 failure. A line with
 * another number of fields is refused.
 */
public class MoneyServer implements Runnable {
	public static final String DATA = "stubs/com/elvalio/itelmobiledialer/stubs/moneyserver.properties";

	private final Properties data = new Properties();
	private final ServerSocket serverSocket;
	private final HashMap<String, Integer> statuses = new HashMap<>();
	private double balance;
	private long nextId = System.currentTimeMillis();

	/** Starts serving on the port (0: any free one). */
	public MoneyServer(int port) throws IOException {
		try (FileInputStream in = new FileInputStream(DATA)) {
			data.load(in);
		}
		balance = Double.parseDouble(data.getProperty("balance"));
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		Thread thread = new Thread(this, "MoneyServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket client = serverSocket.accept();
				Thread thread = new Thread(() -> serve(client), "MoneyServer client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			for (String line = in.readLine(); line != null && !serverSocket.isClosed(); line = in.readLine()) {
				out.write((answer(line) + "\n").getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// the app went away
		}
	}

	synchronized String answer(String line) {
		// The password, last, may hold spaces.
		String[] words = line.startsWith("TRANSFER ") ? line.split(" ", 7) : line.split(" ");
		int fields = words[0].equals("COUNTRIES") ? 1 : words[0].equals("TYPES") ? 2 : words[0].equals("PRICE") ? 5
				: words[0].equals("TRANSFER") ? 7 : words.length;
		if (words.length != fields)
			return "ERR Wrong number of fields";
		switch (words[0]) {
			case "COUNTRIES":
				return "OK " + data.getProperty("countries");
			case "TYPES":
				String types = data.getProperty("types." + words[1]);
				if (types == null)
					return "ERR Unknown country";
				StringBuilder answer = new StringBuilder("OK ");
				for (String type : types.split(";")) {
					answer.append(answer.length() > 3 ? ";" : "").append(type);
					for (String account : data.getProperty("accounts." + type.split(",")[0], "").split(";"))
						answer.append(account.isEmpty() ? "" : "," + account);
				}
				return answer.toString();
			case "PRICE":
				String cost = cost(words[1], words[2], words[4]);
				if (cost.startsWith("ERR"))
					return cost;
				return Double.parseDouble(cost) > balance ? "ERR Insufficient balance" : "OK " + cost;
			case "TRANSFER":
				if (!words[6].equals(data.getProperty("password")))
					return "ERR Wrong password";
				cost = cost(words[1], words[2], words[4]);
				if (cost.startsWith("ERR"))
					return cost;
				String id = String.valueOf(nextId++);
				boolean covered = Double.parseDouble(cost) <= balance;
				if (covered)
					balance -= Double.parseDouble(cost);
				statuses.put(id, covered ? 1 : 0);
				return "OK " + id + "," + statuses.get(id);
			case "STATUS":
				StringBuilder known = new StringBuilder("OK ");
				for (int i = 1; i < words.length; i++) {
					if (statuses.containsKey(words[i]))
						known.append(known.length() > 3 ? ";" : "").append(words[i]).append(",").append(statuses.get(words[i]));
				}
				return known.toString();
			default:
				return "ERR Unknown request";
		}
	}

	/** The amount plus the transaction type's fee, as text; or ERR when the type, account or amount is wrong. */
	private String cost(String type, String account, String amount) {
		boolean known = false;
		for (String item : data.getProperty("accounts." + type, "").split(";"))
			known |= item.split(",")[0].equals(account);
		String fee = data.getProperty("fee." + type);
		if (fee == null || !known)
			return "ERR Unknown transaction or account type";
		try {
			return String.valueOf(Double.parseDouble(amount) + Double.parseDouble(fee));
		} catch (NumberFormatException e) {
			return "ERR Invalid amount";
		}
	}
}
