/*
 * STAND-IN, not part of the program: a small replacement for the shop's SQL Server, for tries and
 * tests on a machine without one. It speaks just enough TDS 7.1 for jTDS 1.3.1 as DbConnector sets
 * it up (pre-login without encryption, LOGIN7 checked against one user, password and database, SQL
 * batches) and hands every batch to an embedded H2 database in MODE=MSSQLServer, whose answers go
 * back as TDS tokens: result sets, update counts and errors.
 *
 * Catalog: the view sysobjects (name) and sys.columns (name, collation_name, object_id) with the
 * function OBJECT_ID. A column's collation_name is its H2 comment, e.g.
 * COMMENT ON COLUMN Goods.Pm IS 'Cyrillic_General_CI_AS'.
 *
 * Start: TdsServer <port> <database> <user> <password> [script.sql ...], listening on 127.0.0.1.
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

public final class TdsServer implements Closeable {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final int PACKET_SIZE = 4096;
    /** SQL_Latin1_General_CP1_CI_AS */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);

    private final String database;
    private final String user;
    private final String password;
    private final String url;
    private final Connection keeper;
    private final ServerSocket serverSocket;

    public TdsServer(int port, String database, String user, String password) throws IOException, SQLException {
        this.database = database;
        this.user = user;
        this.password = password;
        this.url = "jdbc:h2:mem:tds" + COUNTER.incrementAndGet()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
        this.keeper = DriverManager.getConnection(url);
        try (Statement st = keeper.createStatement()) {
            st.execute("CREATE VIEW sysobjects AS SELECT TABLE_NAME AS name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
            st.execute("CREATE SCHEMA sys");
            st.execute("CREATE VIEW sys.columns AS SELECT COLUMN_NAME AS name, REMARKS AS collation_name, LOWER(TABLE_NAME) AS object_id"
                    + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC'");
            st.execute("CREATE ALIAS OBJECT_ID FOR 'stubs.sqlserver.TdsServer.objectId'");
        }
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "tds-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The object id that sys.columns keeps: the lower-case table name. */
    public static String objectId(String name) {
        return name == null ? null : name.toLowerCase();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** A connection to the same H2 database, for scripts and for tests that look at the rows. */
    public Connection openDirect() throws SQLException {
        return DriverManager.getConnection(url);
    }

    public void runScript(Reader script) throws SQLException {
        RunScript.execute(keeper, script);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        try {
            keeper.close();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "tds-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Connection db = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int[] type = new int[1];
                byte[] message = readMessage(in, type);
                if (message == null) {
                    return;
                }
                if (type[0] == 0x12) {
                    send(out, preLoginReply());
                } else if (type[0] == 0x10) {
                    Tokens reply = new Tokens();
                    if (login(message, reply)) {
                        db = DriverManager.getConnection(url);
                        send(out, reply.bytes());
                    } else {
                        send(out, reply.bytes());
                        return;
                    }
                } else if (type[0] == 0x01 && db != null) {
                    send(out, batch(db, new String(message, StandardCharsets.UTF_16LE)));
                } else if (type[0] == 0x06) {
                    send(out, new Tokens().done(0x20, 0, 0).bytes());
                }
            }
        } catch (IOException | SQLException e) {
            // the client went away
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /** Reads packets up to the one marked end-of-message; null at the end of the stream. */
    private static byte[] readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            byte[] header = new byte[8];
            try {
                in.readFully(header);
            } catch (IOException e) {
                return null;
            }
            type[0] = header[0] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] body = new byte[length - 8];
            in.readFully(body);
            data.write(body);
            if ((header[1] & 0x01) != 0) {
                return data.toByteArray();
            }
        }
    }

    private static void send(OutputStream out, byte[] data) throws IOException {
        int offset = 0;
        int packetId = 1;
        do {
            int chunk = Math.min(PACKET_SIZE - 8, data.length - offset);
            boolean last = offset + chunk >= data.length;
            int length = chunk + 8;
            out.write(new byte[] {0x04, (byte) (last ? 0x01 : 0x00), (byte) (length >> 8), (byte) length, 0, 0, (byte) packetId++, 0});
            out.write(data, offset, chunk);
            offset += chunk;
        } while (offset < data.length);
        out.flush();
    }

    /** VERSION, ENCRYPTION (not supported), INSTOPT, THREADID, MARS: the layout jTDS reads. */
    private static byte[] preLoginReply() {
        return new byte[] {
            0x00, 0, 26, 0, 6, 0x01, 0, 32, 0, 1, 0x02, 0, 33, 0, 1, 0x03, 0, 34, 0, 0, 0x04, 0, 34, 0, 1, (byte) 0xFF,
            8, 0, 0, (byte) 194, 0, 0, 0x02, 0x00, 0x00};
    }

    private boolean login(byte[] m, Tokens reply) {
        String loginUser = loginString(m, 40);
        String loginPassword = loginPassword(m, 44);
        String loginDatabase = loginString(m, 68);
        if (!user.equalsIgnoreCase(loginUser) || !password.equals(loginPassword)) {
            reply.error(18456, 14, "Login failed for user '" + loginUser + "'.").done(0x02, 0, 0);
            return false;
        }
        if (!loginDatabase.isEmpty() && !database.equalsIgnoreCase(loginDatabase)) {
            reply.error(4060, 11, "Cannot open database \"" + loginDatabase + "\" requested by the login. The login failed.").done(0x02, 0, 0);
            return false;
        }
        reply.envChange(1, database, "master").envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
        reply.collationChange().loginAck().done(0, 0, 0);
        return true;
    }

    private static String loginString(byte[] m, int at) {
        int offset = u16(m, at);
        int chars = u16(m, at + 2);
        return new String(m, offset, chars * 2, StandardCharsets.UTF_16LE);
    }

    /** LOGIN7 hides the password: each byte has its nibbles swapped, then XOR 0xA5. */
    private static String loginPassword(byte[] m, int at) {
        int offset = u16(m, at);
        byte[] b = new byte[u16(m, at + 2) * 2];
        for (int i = 0; i < b.length; i++) {
            int x = (m[offset + i] & 0xFF) ^ 0xA5;
            b[i] = (byte) (((x & 0x0F) << 4) | ((x & 0xF0) >> 4));
        }
        return new String(b, StandardCharsets.UTF_16LE);
    }

    private static int u16(byte[] m, int at) {
        return (m[at] & 0xFF) | ((m[at + 1] & 0xFF) << 8);
    }

    private byte[] batch(Connection db, String sql) {
        Tokens reply = new Tokens();
        List<String> statements = split(sql);
        for (int i = 0; i < statements.size(); i++) {
            String statement = statements.get(i);
            int more = i < statements.size() - 1 ? 0x01 : 0x00;
            if (statement.regionMatches(true, 0, "SET ", 0, 4)) {
                // jTDS's session settings at connect mean nothing to H2
                reply.done(more, 0, 0);
                continue;
            }
            try (Statement st = db.createStatement()) {
                if (st.execute(statement.replace("@@MAX_PRECISION", "38"))) {
                    try (ResultSet rs = st.getResultSet()) {
                        reply.done(0x10 | more, 0xC1, reply.resultSet(rs));
                    }
                } else {
                    int count = st.getUpdateCount();
                    reply.done(count >= 0 ? 0x10 | more : more, 0xC3, Math.max(count, 0));
                }
            } catch (SQLException e) {
                reply.error(e.getErrorCode() > 0 ? e.getErrorCode() : 50000, 16, e.getMessage()).done(0x02, 0, 0);
                break;
            }
        }
        return reply.bytes();
    }

    /**
     * Splits a batch into statements at semicolons and at the line breaks before and after a SET
     * statement, both outside quotes (jTDS's session batch: SELECT @@MAX_PRECISION, then SETs).
     */
    static List<String> split(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            boolean lineBreak = !quoted && (c == '\n' || c == '\r') && (current.toString().trim().toUpperCase().startsWith("SET ")
                    || sql.substring(i + 1).trim().toUpperCase().startsWith("SET "));
            if (!quoted && c == ';' || lineBreak) {
                add(out, current);
            } else {
                current.append(c);
            }
        }
        add(out, current);
        return out;
    }

    private static void add(List<String> out, StringBuilder current) {
        String s = current.toString().trim();
        if (!s.isEmpty()) {
            out.add(s);
        }
        current.setLength(0);
    }

    /** A TDS token stream; numbers little-endian. */
    private static final class Tokens {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        byte[] bytes() {
            return buf.toByteArray();
        }

        Tokens u8(int v) {
            buf.write(v);
            return this;
        }

        Tokens u16(int v) {
            return u8(v).u8(v >> 8);
        }

        Tokens u32(int v) {
            return u16(v).u16(v >> 16);
        }

        Tokens u64(long v) {
            return u32((int) v).u32((int) (v >> 32));
        }

        Tokens raw(byte[] b) {
            buf.write(b, 0, b.length);
            return this;
        }

        Tokens bVarchar(String s) {
            return u8(s.length()).raw(s.getBytes(StandardCharsets.UTF_16LE));
        }

        Tokens usVarchar(String s) {
            return u16(s.length()).raw(s.getBytes(StandardCharsets.UTF_16LE));
        }

        Tokens envChange(int type, String newValue, String oldValue) {
            return u8(0xE3).u16(3 + 2 * (newValue.length() + oldValue.length())).u8(type).bVarchar(newValue).bVarchar(oldValue);
        }

        Tokens collationChange() {
            return u8(0xE3).u16(3 + COLLATION.length).u8(7).u8(COLLATION.length).raw(COLLATION).u8(0);
        }

        Tokens loginAck() {
            String name = "Microsoft SQL Server";
            return u8(0xAD).u16(10 + 2 * name.length()).u8(1).raw(new byte[] {0x07, 0x01, 0x00, 0x00}).bVarchar(name)
                    .raw(new byte[] {8, 0, 0, (byte) 194});
        }

        Tokens error(int number, int severity, String message) {
            String msg = message == null ? "" : message;
            String server = "stub";
            return u8(0xAA).u16(4 + 1 + 1 + 2 + 2 * msg.length() + 1 + 2 * server.length() + 1 + 2).u32(number).u8(1).u8(severity)
                    .usVarchar(msg).bVarchar(server).bVarchar("").u16(1);
        }

        Tokens done(int status, int command, int count) {
            return u8(0xFD).u16(status).u16(command).u32(count);
        }

        /** COLMETADATA and one ROW per row; returns the row count. */
        int resultSet(ResultSet rs) throws SQLException {
            ResultSetMetaData meta = rs.getMetaData();
            int n = meta.getColumnCount();
            int[] kinds = new int[n + 1];
            int[] scales = new int[n + 1];
            u8(0x81).u16(n);
            for (int i = 1; i <= n; i++) {
                u16(0).u16(0x0009);
                switch (meta.getColumnType(i)) {
                    case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                        kinds[i] = 4;
                        u8(0x26).u8(4);
                        break;
                    case Types.BIGINT:
                        kinds[i] = 8;
                        u8(0x26).u8(8);
                        break;
                    case Types.DECIMAL: case Types.NUMERIC:
                        int precision = Math.max(1, Math.min(38, meta.getPrecision(i)));
                        scales[i] = Math.max(0, Math.min(precision, meta.getScale(i)));
                        kinds[i] = 100 + decimalLength(precision);
                        u8(0x6A).u8(decimalLength(precision)).u8(precision).u8(scales[i]);
                        break;
                    case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                        kinds[i] = 9;
                        u8(0x6D).u8(8);
                        break;
                    case Types.BIT: case Types.BOOLEAN:
                        kinds[i] = 1;
                        u8(0x68).u8(1);
                        break;
                    case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                        kinds[i] = 10;
                        u8(0x6F).u8(8);
                        break;
                    default:
                        kinds[i] = 0;
                        u8(0xE7).u16(8000).raw(COLLATION);
                }
                bVarchar(meta.getColumnLabel(i));
            }
            int rows = 0;
            while (rs.next()) {
                rows++;
                u8(0xD1);
                for (int i = 1; i <= n; i++) {
                    value(rs, i, kinds[i], scales[i]);
                }
            }
            return rows;
        }

        private void value(ResultSet rs, int i, int kind, int scale) throws SQLException {
            if (kind == 0) {
                String s = rs.getString(i);
                if (s == null) {
                    u16(0xFFFF);
                } else {
                    byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
                    u16(b.length).raw(b);
                }
                return;
            }
            Object o = kind == 10 ? rs.getTimestamp(i) : rs.getObject(i);
            if (o == null) {
                u8(0);
            } else if (kind == 4) {
                u8(4).u32(((Number) o).intValue());
            } else if (kind == 8) {
                u8(8).u64(((Number) o).longValue());
            } else if (kind == 9) {
                u8(8).u64(Double.doubleToLongBits(((Number) o).doubleValue()));
            } else if (kind == 1) {
                u8(1).u8(Boolean.TRUE.equals(o) || o instanceof Number && ((Number) o).intValue() != 0 ? 1 : 0);
            } else if (kind == 10) {
                LocalDateTime t = ((Timestamp) o).toLocalDateTime();
                long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 3 / 10_000_000.0);
                u8(8).u32((int) ChronoUnit.DAYS.between(BASE_DATE, t.toLocalDate())).u32((int) ticks);
            } else {
                BigInteger unscaled = new BigDecimal(o.toString()).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] be = unscaled.abs().toByteArray();
                int length = kind - 100;
                u8(length).u8(unscaled.signum() < 0 ? 0 : 1);
                for (int k = 0; k < length - 1; k++) {
                    u8(k < be.length ? be[be.length - 1 - k] : 0);
                }
            }
        }

        private static int decimalLength(int precision) {
            return precision <= 9 ? 5 : precision <= 19 ? 9 : precision <= 28 ? 13 : 17;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: TdsServer <port> <database> <user> <password> [script.sql ...]");
            System.exit(2);
        }
        TdsServer server = new TdsServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        for (int i = 4; i < args.length; i++) {
            try (Reader r = new FileReader(args[i], StandardCharsets.UTF_8)) {
                server.runScript(r);
            }
        }
        System.out.println("SQL Server stand-in on 127.0.0.1:" + server.getPort() + ", database " + args[1]);
        Thread.currentThread().join();
    }
}
