// Stand-in for the B4J runtime's SQL library over sqlite-jdbc; values are bound as parameters.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQL {
	private Connection connection;

	public void InitializeSQLite(String dir, String fileName, boolean createIfNeeded) throws Exception {
		java.io.File f = new java.io.File(dir, fileName);
		if (!createIfNeeded && !f.exists()) {
			throw new FileNotFoundException(f.getPath());
		}
		connection = DriverManager.getConnection("jdbc:sqlite:" + f.getPath());
	}

	private PreparedStatement prepare(String query, List args) throws SQLException {
		PreparedStatement s = connection.prepareStatement(query);
		for (int i = 0; args != null && i < args.getSize(); i++) {
			s.setObject(i + 1, args.Get(i));
		}
		return s;
	}

	public ResultSetWrapper ExecQuery(String query) throws SQLException {
		return AbsObjectWrapper.ConvertToWrapper(new ResultSetWrapper(), prepare(query, null).executeQuery());
	}

	public String ExecQuerySingleResult(String query) throws SQLException {
		return ExecQuerySingleResult2(query, null);
	}

	/** The first column of the first row as text, or null when there is no row. */
	public String ExecQuerySingleResult2(String query, List args) throws SQLException {
		try (PreparedStatement s = prepare(query, args); ResultSet r = s.executeQuery()) {
			return r.next() ? r.getString(1) : null;
		}
	}

	public void ExecNonQuery2(String statement, List args) throws SQLException {
		try (PreparedStatement s = prepare(statement, args)) {
			s.executeUpdate();
		}
	}

	public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
		public boolean NextRow() throws SQLException {
			return getObject().next();
		}

		public int GetInt(String column) throws SQLException {
			return getObject().getInt(column);
		}

		public String GetString(String column) throws SQLException {
			return getObject().getString(column);
		}

		public void Close() throws SQLException {
			getObject().getStatement().close();
		}
	}
}
