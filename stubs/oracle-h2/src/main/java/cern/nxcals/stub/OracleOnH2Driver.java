package cern.nxcals.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle database: H2 behind this JDBC driver, for URLs {@code jdbc:oracle-on-h2:<H2 URL part>}
 * (e.g. {@code jdbc:oracle-on-h2:file:./transfer;MODE=Oracle;NON_KEYWORDS=VALUE}). The SQL it prepares has the two
 * Oracle-only predicates rewritten into H2's own: {@code x is not nan}, {@code x is not infinite}.
 */
public class OracleOnH2Driver implements Driver {
    private static final String PREFIX = "jdbc:oracle-on-h2:";

    static {
        try {
            DriverManager.registerDriver(new OracleOnH2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Driver h2 = new org.h2.Driver();

    static String rewrite(String sql) {
        return sql.replaceAll("(?i)(\\S+)\\s+is\\s+not\\s+nan\\b", "$1 <> CAST('NaN' AS DOUBLE PRECISION)")
                .replaceAll("(?i)(\\S+)\\s+is\\s+not\\s+infinite\\b", "ABS($1) <> CAST('Infinity' AS DOUBLE PRECISION)");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Connections come from H2's own driver, so SQL runs on H2, using its Oracle mode when the
        // URL asks for it, not on Oracle. Only strings given to the prepare methods and nativeSQL
        // are rewritten; SQL passed to a Statement's execute reaches H2 unchanged.
        Connection connection = h2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    if (args != null && args.length > 0 && args[0] instanceof String
                            && (method.getName().startsWith("prepare") || method.getName().equals("nativeSQL"))) {
                        args[0] = rewrite((String) args[0]);
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return h2.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return h2.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return h2.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
