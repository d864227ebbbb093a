/*
 * Stores per-user UI settings, reference counts and check flags in a relational database through
 * JDBC, behind a lazily created singleton that owns a static DbConnectionPool. Most accessors go
 * through invoke, which takes a pooled connection, routes a command string to one private helper
 * and closes the connection in finally; setCheckFlag and saveCheckMap repeat that connection
 * handling without the dispatcher. Write helpers turn auto-commit off, commit on success and roll
 * back on SQLException, and each save method tries an UPDATE first and falls back to an INSERT
 * when no row changed. Rows in COMMON, PUB and NOTIFICATIONS_IN are keyed by MainView.userName,
 * LS_INFO rows by an integer ID, and c_check rows by name and isig.
 */
package sum.ee.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import sum.crypto.util.Crypter;

/**
 * Keeps no per-instance data: the pool is static, so all callers share it, and database failures
 * come back as log entries, null or default values and a delayed status-bar message rather than as
 * exceptions.
 */
public class SettingsRepository {

    // --- Fields ---
    private static SettingsRepository instance;
    /**
     * Shared by all methods; most SQL failures are logged here at error level, and a few update
     * helpers log theirs at info level.
     */
    private static final Logger logger = Logger.getLogger(SettingsRepository.class.getName());
    /**
     * Static even though the private constructor assigns it, so each new instance replaces the
     * pool, and code still holding an older instance uses whichever pool was created last.
     */
    private static DbConnectionPool connections;

    // --- Constructor & Singleton Management ---
    
    private SettingsRepository() {
        // The only place a pool is created, so the pool exists as soon as getInstance has
        // returned.
        connections = new DbConnectionPool();
    }

    /**
     * Singleton Access.
     */
    public static synchronized SettingsRepository getInstance() {
        // The method is synchronized on the class, so two threads cannot both see null here and
        // build two pools.
        if (instance == null) {
            instance = new SettingsRepository();
        }
        return instance;
    }

    /**
     * Closes the current pool and forgets the instance; the static pool field keeps pointing at
     * the closed pool until a later getInstance runs the constructor again.
     */
    protected void release() {
        if (connections != null) {
            connections.close();
        }
        instance = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps copies of the singleton from being made through Object.clone.
        throw new CloneNotSupportedException();
    }

    // --- Generic Dispatcher ---

    /**
     * Generic method to handle various database operations based on the 'what' command string.
     */
    public Object invoke(final String what, int state, int oldState, Object bean) {
        // Declared outside the try so that finally can close it on every path, including when a
        // helper throws an unchecked exception.
        Connection db = null;
        // Stays null for write commands, for unknown commands and whenever an exception is caught,
        // so every caller of a get command has to cope with null.
        Object returnedObject = null;

        try {
            // If the pool cannot supply a connection, the SQLException goes to the first catch
            // below with db still null, and finally skips the close.
            db = connections.getConnection();

            // Routing based on command string
            if (what.equals("check_repair_counts")) {
                // bean must be an int[] of length two or more; index 0 is compared with row ID 1
                // and index 1 with row ID 2.
                repairRefCounts((int[]) bean, db);
            } else if (what.equals("count_up")) {
                // The boolean result of incrementRefCount is dropped, so count_up returns null
                // whether or not the row was found.
                incrementRefCount(state, db);
            } else if (what.equals("count_down")) {
                // Returns the new count, 0 when the stored count was already zero or below, or
                // null when the row is missing or the SQL failed.
                returnedObject = decrementRefCount(state, db);
            } else if (what.equals("zero_count")) {
                resetRefCount(state, db);
            } else if (what.equals("get_count")) {
                // Returns the REFCNT of row state, or null when that row does not exist.
                returnedObject = getRefCount(state, db);
            } 
            else if (what.equals("set_count")) {
             // oldState is the value written as the new REFCNT of row state.
             setRefCount(state, oldState, db);       
            } 
            else if (what.equals("set_state")) {
                // state is the LS_INFO row ID and bean the string stored in its STATE column.
                setState(state, (String) bean, db);
            } else if (what.equals("get_state")) {
                returnedObject = getState(state, db);
            } else if (what.equals("get_src_font")) {
                // Returns "" when the user had no COMMON row, after one has been inserted with the
                // default font string.
                returnedObject = loadSrcFont(db);
            } else if (what.equals("set_src_font")) {
                saveSrcFont((String) bean, db);
            } else if (what.equals("get_sub_projects_list")) {
                returnedObject = loadSubProjects(db);
            } else if (what.equals("set_sub_projects_list")) {
                // Unchecked cast: the list elements are only known to be strings when they are
                // read in the save helpers.
                saveSubProjects((ArrayList<String>) bean, db);
            } else if (what.equals("get_nid")) {
                returnedObject = loadNid(db);
            } else if (what.equals("set_nid")) {
                // A key name of "SKIP_UPDATE" on the bean makes the update leave
                // PROJ_VER_MULTY_SUB untouched; see updateNid.
                saveNid((ServerCredentials) bean, db);
            } else if (what.equals("set_nid_state")) {
                // state 0 stores ENABLED false and any other value stores true; set_pub_state
                // below follows the same rule.
                saveNidState(state, db);
            } else if (what.equals("set_pub_state")) {
                savePubState(state, db);
            } else if (what.equals("set_pub_data")) {
                // state chooses between the plain and the OTHER_ column groups of the PUB row; see
                // updatePubData and insertPubData.
                savePubData((ServerCredentialsBase) bean, state, db);
            } else if (what.equals("get_pub_data")) {
                returnedObject = loadPubData(db);
            } else if (what.equals("chk_isig_map")) {
                // bean is passed on uncast because loadCheckMap checks for a Map itself and
                // returns null otherwise.
                returnedObject = loadCheckMap(bean, db);
            } else if (what.equals("get_wiz_info")) {
            returnedObject = loadWizInfo(db);
            } else if (what.equals("set_wiz_info")) {
            // Nothing is assigned to returnedObject here, so set_wiz_info returns null.
            saveWizInfo((String) bean, db);
            } else if (what.equals("getcookie")) {
            returnedObject = loadCookie(db);
            } else if (what.equals("setcookie")) {
            saveCookie((String) bean, db);
            } else if (what.equals("get_params")) {
            // state is the LS_INFO row ID whose PARAMS column is read.
            returnedObject = getParams(state, db);
            } else if (what.equals("set_params")) {
            // state is the LS_INFO row ID and bean the string written to PARAMS.
            setParams(state, (String) bean, db);     
                
                
            } else {
                // An unrecognised command performs no database work; only this log entry records
                // it and null is returned.
                logger.error( "unknown directions value" + what);
            }
        } catch (SQLException ex) {
            logger.error(ex);
            String msg = ex.getMessage();
            // When the driver message mentions a refused connection, it is replaced by a fixed
            // hint, so the status bar shows that hint instead of the driver text.
            if (msg.contains("Connection refused")) {
                msg = " Components communication: OFF. Start \"nmgr\".";
                logger.error(msg);
            }
            // The user only sees the message after the two-second delay in showError; invoke
            // returns null at once.
            showError(msg);
        } catch (Exception ex) {
            // Catches unchecked failures from the helpers, such as a ClassCastException from a
            // bean of the wrong type.
            logger.error( ex);
            showError(ex.toString());
        } finally {
            // Errors while closing are only logged, so they never change the value invoke returns.
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SQLException ex) {
                logger.error(ex);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        return returnedObject;
    }

    /**
     * Utility to display error message in the UI status bar with a delay.
     */
    private void showError(final String msg) {
        // The Swing Timer runs its listener on the event dispatch thread, so invoke may be called
        // from any thread without touching the label directly; the text appears 2000 ms after the
        // failure.
        javax.swing.Timer timer = new javax.swing.Timer(2000, new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // When MainView.statusMessageLabel is still null, the message reaches the log only
                // and the status bar stays unchanged.
                if (MainView.statusMessageLabel != null) {
                    MainView.setStatusText("Error: " + msg);
                }
            }
        });
        // Without this the timer would keep firing every 2000 ms and rewrite the same message
        // indefinitely.
        timer.setRepeats(false);
        timer.start();
    }

    // --- Database Helper Methods ---

    private void setState(int state, String mess, Connection conn) {
        // The state argument picks the row by ID; the STATE column receives the mess string, not a
        // number.
        final String sql = "UPDATE LS_INFO SET STATE = ? WHERE ID = ?";
        PreparedStatement psUpdate = null;

        try {
            // With auto-commit off, the commit below publishes the update and the rollback in the
            // catch discards it.
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, mess);
            psUpdate.setInt(2, state);
            // An ID with no matching row updates nothing, and that case is neither logged nor
            // reported.
            psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            // A failing rollback is logged and otherwise ignored, so setState never throws to
            // invoke.
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
    }

    /**
     * Returns the STATE string of row ID state, or null when the row is missing, the column is SQL
     * NULL or the query fails; only the log tells these cases apart.
     */
    private String getState(int state, Connection conn) {
        final String sql = "SELECT STATE FROM LS_INFO WHERE ID = ?";
        String stateString = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            // Auto-commit is switched off even for this read, so the rollback in the catch applies
            // to the current transaction; the success path commits nothing because nothing was
            // written.
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(sql);
            psSelect.setInt(1, state);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                stateString = rs.getString("STATE");
            } else {
                // A missing row is logged and null is returned without inserting one, unlike the
                // COMMON and PUB loaders.
                logger.error( "Not found record nr " + state + " not found in LS INFO table");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return stateString;
    }
        /**
         * Same pattern as setState, but writes the PARAMS column of the row whose ID is state; a
         * missing row is silently left unwritten.
         */
        private void setParams(int state, String params, Connection conn) {
        final String sql = "UPDATE LS_INFO SET PARAMS = ? WHERE ID = ?";
        PreparedStatement psUpdate = null;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, params);
            psUpdate.setInt(2, state);
            psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
    }

    /**
     * Returns PARAMS of row ID state, or null for a missing row, an SQL NULL value or a failed
     * query.
     */
    private String getParams(int state, Connection conn) {
        final String sql = "SELECT PARAMS FROM LS_INFO WHERE ID = ?";
        String params = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(sql);
            psSelect.setInt(1, state);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                params = rs.getString("PARAMS");
            } else {
                logger.error( "Not found record nr " + state + " not found in LS INFO table");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return params;
    }

/**
 * ResultSet.getInt returns 0 for SQL NULL, so a row whose REFCNT is NULL yields 0, while a missing
 * row yields null.
 */
private Integer getRefCount(int state, Connection conn) {
        final String sql = "SELECT REFCNT FROM LS_INFO WHERE ID = ?";
        Integer value = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(sql);
            psSelect.setInt(1, state);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                value = rs.getInt("REFCNT");
            } else {
                logger.error( "Not found record nr " + state + " not found in LS INFO table");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return value;
    }    
    
    /**
     * Reads REFCNT and writes it back plus one on the same connection and transaction; for example
     * a stored 3 becomes 4 and true is returned once the UPDATE reports a changed row.
     */
    private boolean incrementRefCount(int state, Connection conn) {
        final String SQL_SELECT = "SELECT REFCNT FROM LS_INFO WHERE ID = ?";
        final String SQL_UPDATE = "UPDATE LS_INFO SET REFCNT = ? WHERE ID = ?";

        ResultSet rs = null;
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;
        int value = 0;
        boolean wasOk = false;

        try {
            // Auto-commit off keeps the SELECT and the UPDATE in one transaction, which the commit
            // below ends.
            conn.setAutoCommit(false);
            // 1. Get current count
            psSelect = conn.prepareStatement(SQL_SELECT);
            psSelect.setInt(1, state);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                value = rs.getInt("REFCNT");

                // 2. Update count
                psUpdate = conn.prepareStatement(SQL_UPDATE);
                // The increment is done in Java, so a stored Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                psUpdate.setInt(1, value + 1);
                psUpdate.setInt(2, state);

                int rows = psUpdate.executeUpdate();
                // Commit comes before wasOk is set, so true means the new count has been
                // committed.
                conn.commit();
                wasOk = rows > 0;
            } else {
                // A missing row returns false and no row is created, so counting up an unknown ID
                // has no effect.
                logger.error( "Could not update, record nr " + state + " not found in LS INFO table");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }
    
    /**
     * Writes REFCNT 0 for row ID state, the same result as set_count with a count of 0.
     */
    private void resetRefCount(int state, Connection conn) {
        final String sql = "UPDATE LS_INFO SET REFCNT = ? WHERE ID = ?";
        PreparedStatement psUpdate = null;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setInt(1, 0);
            psUpdate.setInt(2, state);
            psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
    }

/**
 * Overwrites REFCNT of row ID state with count, no matter what the stored value was; a missing row
 * is left as it is.
 */
private void setRefCount(int state, int count, Connection conn) {
        final String sql = "UPDATE LS_INFO SET REFCNT = ? WHERE ID = ?";
        PreparedStatement psUpdate = null;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setInt(1, count);
            psUpdate.setInt(2, state);
            psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
    }    
    
    /**
     * Example: a stored 3 becomes 2 and 2 is returned; a stored 0 or negative value is left
     * unchanged and 0 is returned; a missing row or SQL failure returns null.
     */
    private Integer decrementRefCount(int state, Connection conn) {
        final String SQL_SELECT = "SELECT REFCNT FROM LS_INFO WHERE ID = ?";
        final String SQL_UPDATE = "UPDATE LS_INFO SET REFCNT = ? WHERE ID = ?";

        ResultSet rs = null;
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;
        Integer value = null;

        try {
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(SQL_SELECT);
            psSelect.setInt(1, state);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                int currentVal = rs.getInt("REFCNT");
                
                // Only update if greater than zero
                if (currentVal > 0) {
                    int newVal = currentVal - 1;
                    psUpdate = conn.prepareStatement(SQL_UPDATE);
                    psUpdate.setInt(1, newVal);
                    psUpdate.setInt(2, state);
                    psUpdate.executeUpdate();
                    // Only the update path commits; the other paths leave just a read in the open
                    // transaction.
                    conn.commit();
                    value = newVal;
                } else {
                    // Already zero or less, no update needed
                    value = 0;
                }
            } else {
                logger.error( "Could not update, record nr " + state + " not found in LS INFO table");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return value;
    }

    /**
     * Treats the caller's two counts as the values to keep: each stored REFCNT that differs from
     * them is overwritten, and matching rows are left alone.
     */
    private void repairRefCounts(int[] counts, Connection conn) {
        final String SQL_SELECT = "SELECT ID, REFCNT FROM LS_INFO";
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;
        ResultSet rs = null;

        try {
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(SQL_SELECT);
            rs = psSelect.executeQuery();

            // Both start at 0, so a missing row compares as 0; for example, if counts[0] is 0 and
            // there is no row ID 1, nothing is written for it.
            int count1 = 0;
            int count2 = 0;
            
            // ID 1 goes to the first count, any other ID to the second
            while (rs.next()) {
                int loaded_state = rs.getInt("ID");
                int loaded_cnt = rs.getInt("REFCNT");
                
                // Row ID 1 fills count1 and every other row overwrites count2, so with several
                // such rows the last one read is compared, while the update below writes only row
                // ID 2.
                if (loaded_state == 1) {
                    count1 = loaded_cnt;
                } else {
                    count2 = loaded_cnt;
                }
            }

            // Example: counts {5, 2} against rows (1, 5) and (2, 3) give confirmed1 true and
            // confirmed2 false, so only row 2 is set to 2.
            boolean confirmed1 = counts[0] == count1;
            boolean confirmed2 = counts[1] == count2;
            
            final String SQL_UPDATE = "UPDATE LS_INFO SET REFCNT = ? WHERE ID = ?";

            // One prepared statement is re-bound for both updates and a single commit covers them,
            // so both succeed or both are rolled back.
            if (!confirmed1 || !confirmed2) {
                psUpdate = conn.prepareStatement(SQL_UPDATE);
                
                if (!confirmed1) {
                    psUpdate.setInt(1, counts[0]);
                    // An UPDATE on an ID with no row changes nothing, so a missing row is not
                    // recreated here.
                    psUpdate.setInt(2, 1);
                    psUpdate.executeUpdate();
                }
                
                if (!confirmed2) {
                    psUpdate.setInt(1, counts[1]);
                    psUpdate.setInt(2, 2);
                    psUpdate.executeUpdate();
                }
                
                conn.commit();
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
        }
    }

    /**
     * Returns "" when the user has no COMMON row; in that case a row with the default font string
     * is inserted, yet "" is still returned, so the default is seen only on the next call.
     */
    private String loadSrcFont(Connection conn) {
        final String sql = "SELECT FONT FROM COMMON WHERE NAME = ? ";
        String slectedFont = "";
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            // Auto-commit is not changed for this read; it is switched off only if the missing-row
            // branch calls saveSrcFont.
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                slectedFont = rs.getString("FONT");
            } else {
                logger.info(  "Not found Common record for user " + MainView.userName + ". Inserting it");
                // The UPDATE inside saveSrcFont finds no row and returns false, so the INSERT runs
                // and creates the COMMON row.
                saveSrcFont("Monospaced,0,13", conn);
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return slectedFont;
    }

    /**
     * Upsert on COMMON: the UPDATE returns false both when no row matched and when it threw
     * SQLException, and either case leads to the INSERT.
     */
    private void saveSrcFont(String font, Connection conn) {
        if (!updateSrcFont(font, conn)) {
            insertSrcFont(font, conn);
        }
    }

    /**
     * Returns true only when at least one COMMON row for the current user was changed; failures
     * are logged at info level because a false result just leads to the INSERT.
     */
    private boolean updateSrcFont(String font, Connection conn) {
        final String sql = "UPDATE COMMON SET FONT = ? WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        int eRow = 0;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, font);
            psUpdate.setString(2, MainView.userName);

            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Sets only NAME and FONT, so other COMMON columns of the new row are not set by this
     * statement.
     */
    private boolean insertSrcFont(String font, Connection conn) {
        final String sql = "INSERT INTO COMMON (NAME,FONT) VALUES (?, ?) ";
        PreparedStatement psInsert = null;
        int eRow = 0;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setString(2, font);
            eRow = psInsert.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        // false when the INSERT failed, for example because a row with this NAME already exists
        // and the table forbids duplicates.
        return eRow > 0;
    }

    /**
     * Same update-then-insert order as saveSrcFont: an UPDATE that matched no row or threw leads
     * to insertNid with the same bean.
     */
    private void saveNid(ServerCredentials bean, Connection conn) {
        if (!updateNid(bean, conn)) {
            insertNid(bean, conn);
        }
    }

    // State is used to determine if we save in columns 1 (state=1) or 2 (state=2)
    private void savePubData(ServerCredentialsBase bean, int state, Connection conn) {
        // updatePubData tests state == 1 and insertPubData tests state == 2, so any other value
        // updates the OTHER_ columns of an existing row but inserts into the plain columns of a
        // new one.
        if (!updatePubData(bean, state, conn)) {
            insertPubData(bean, state, conn);
        }
    }

    /**
     * Binds host to ACCOUNT, the encoded password to PWD, isSecure to ENABLED and getUserName to
     * MQ_URI; loadPubData reads the same columns back in that pairing.
     */
    private boolean updatePubData(ServerCredentialsBase bean, int state, Connection conn) {
        // Note: Hardcoded column names "OTHER_*" depend on schema knowledge
        final String SQL_UPD1 = "UPDATE PUB SET ACCOUNT = ?,             PWD = ?, ENABLED = ?,             MQ_URI = ?   WHERE NAME = ?";
        final String SQL_UPD2 = "UPDATE PUB SET OTHER_ACCOUNT = ?, OTHER_PWD = ?, OTHER_ENABLED = ?, OTHER_MQ_URI = ?   WHERE NAME = ?";
        
        // Example: state 1 writes ACCOUNT, PWD, ENABLED and MQ_URI; state 2, or any other value,
        // writes the four OTHER_ columns of the same row.
        final String sql = (state == 1) ? SQL_UPD1 : SQL_UPD2;
        PreparedStatement psUpdate = null;
        int eRow = 0;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, bean.getHost());
            
            // Encode password
            String encodedPassword = encodePassword(bean.getPassword());
            // encodePassword yields null for a null or empty password, and in that case
            // bean.getAlias() is stored in PWD as it is, without encoding.
            if (encodedPassword == null) {
                encodedPassword = bean.getAlias();
            }
            psUpdate.setString(2, encodedPassword);
            
            psUpdate.setBoolean(3, bean.isSecure());
            psUpdate.setString(4, bean.getUserName());
            // The row is matched by the current user name only; nothing in the bean chooses the
            // row.
            psUpdate.setString(5, MainView.userName);

            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Inserts a PUB row that fills only one column group plus NAME; returns true after a
     * successful commit, where the update helpers instead count changed rows.
     */
    private boolean insertPubData(ServerCredentialsBase bean, int state, Connection conn) {
        // Note: Hardcoded column names "OTHER_*" depend on schema knowledge
        final String SQL_INS1 = "INSERT INTO PUB (NAME,            ACCOUNT,             PWD,           ENABLED,             MQ_URI)  VALUES (?,?,?,?, ?)";
        final String SQL_INS2 = "INSERT INTO PUB (NAME,OTHER_ACCOUNT, OTHER_PWD,OTHER_ENABLED, OTHER_MQ_URI)  VALUES (?,?,?,?, ?)";
        
        // Only state 2 selects the OTHER_ columns here; 1 and every other value use the plain
        // columns.
        final String sql = (state == 2) ? SQL_INS2 : SQL_INS1;
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setString(2, bean.getHost());
            
            String encodedPassword = encodePassword(bean.getPassword());
            if (encodedPassword == null) {
                encodedPassword = bean.getAlias();
            }
            psInsert.setString(3, encodedPassword);
            
            psInsert.setBoolean(4, bean.isSecure());
            psInsert.setString(5, bean.getUserName());
            // execute is used instead of executeUpdate, so success is judged by the absence of an
            // exception.
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Updates the user's NOTIFICATIONS_IN row with host, encoded password, secure flag and user
     * name, and also stores the bean's key name in PROJ_VER_MULTY_SUB unless the key name is
     * "SKIP_UPDATE".
     */
    private boolean updateNid(ServerCredentials bean, Connection conn) {
        final String SQL_UPD1 = "UPDATE NOTIFICATIONS_IN SET ACCOUNT = ?, PWD = ?, ENABLED = ?, MQ_URI = ?   WHERE NAME = ?";
        final String SQL_UPD2 = "UPDATE NOTIFICATIONS_IN SET ACCOUNT = ?, PWD = ?, ENABLED = ?, MQ_URI = ?, PROJ_VER_MULTY_SUB = ?  WHERE NAME = ?";

        // The default statement overwrites PROJ_VER_MULTY_SUB with the key name, so a bean built
        // with a null key name clears the stored sub-project list.
        String sql = SQL_UPD2;
        boolean SKIP_UPDATE = false;
        PreparedStatement psUpdate = null;
        int eRow = 0;

        // "SKIP_UPDATE" key name leaves PROJ_VER_MULTY_SUB unchanged
        if ("SKIP_UPDATE".equals(bean.getKeyName())) {
            sql = SQL_UPD1;
            SKIP_UPDATE = true;
        }

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, bean.getHost());

            String encodedPassword = encodePassword(bean.getPassword());
            if (encodedPassword == null) {
                encodedPassword = bean.getAlias();
            }
            psUpdate.setString(2, encodedPassword);
            
            psUpdate.setBoolean(3, bean.isSecure());
            psUpdate.setString(4, bean.getUserName());

            // The positions shift with the statement: five parameters with NAME at 5 for the short
            // form, six with the key name at 5 and NAME at 6 for the long form.
            if (SKIP_UPDATE) {
                psUpdate.setString(5, MainView.userName);
            } else {
                psUpdate.setString(5, bean.getKeyName());
                psUpdate.setString(6, MainView.userName);
            }
            
            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Creates the user's NOTIFICATIONS_IN row with every column this class reads; the key name
     * goes into PROJ_VER_MULTY_SUB as it is, so a "SKIP_UPDATE" key name is stored literally on
     * this path.
     */
    private boolean insertNid(ServerCredentials bean, Connection conn) {
        final String sql = "INSERT INTO NOTIFICATIONS_IN (NAME,ACCOUNT,PWD,ENABLED, MQ_URI, PROJ_VER_MULTY_SUB)  VALUES (?,?,?,?, ?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setString(2, bean.getHost());

            // Same null-password rule as the update: the alias is stored unencoded when the
            // password array is null or empty.
            String encodedPassword = encodePassword(bean.getPassword());
            if (encodedPassword == null) {
                encodedPassword = bean.getAlias();
            }
            psInsert.setString(3, encodedPassword);
            
            psInsert.setBoolean(4, bean.isSecure());
            psInsert.setString(5, bean.getUserName());
            psInsert.setString(6, bean.getKeyName());
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Upsert of the ENABLED flag alone; when no PUB row exists, one is created with NAME and
     * ENABLED only.
     */
    private void savePubState(int state, Connection conn) {
        if (!updatePubEnabled(state, conn)) {
            insertPubEnabled(state, conn);
        }
    }

    /**
     * Upsert of the ENABLED flag alone in NOTIFICATIONS_IN, with the same fallback to a two-column
     * insert.
     */
    private void saveNidState(int state, Connection conn) {
        if (!updateNidEnabled(state, conn)) {
            insertNidEnabled(state, conn);
        }
    }

    /**
     * Changes ENABLED in every PUB row named after the current user and returns true if at least
     * one changed.
     */
    private boolean updatePubEnabled(int state, Connection conn) {
        final String sql = "UPDATE PUB SET ENABLED = ?  WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        int eRow = 0;

        try {
            // Any non-zero state, negative values included, is stored as true; only 0 stores
            // false.
            boolean enabled = state != 0;
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setBoolean(1, enabled);
            psUpdate.setString(2, MainView.userName);
            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Inserts only NAME and ENABLED; the account and password columns of the new row are not set
     * by this statement.
     */
    private boolean insertPubEnabled(int state, Connection conn) {
        final String sql = "INSERT INTO PUB (NAME, ENABLED) VALUES (?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            boolean enabled = state != 0;
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setBoolean(2, enabled);
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Same as updatePubEnabled but on NOTIFICATIONS_IN; state 0 means false and anything else
     * true.
     */
    private boolean updateNidEnabled(int state, Connection conn) {
        final String sql = "UPDATE NOTIFICATIONS_IN SET ENABLED = ?  WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        int eRow = 0;

        try {
            boolean enabled = state != 0;
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setBoolean(1, enabled);
            psUpdate.setString(2, MainView.userName);
            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Same as insertPubEnabled but on NOTIFICATIONS_IN, creating a row with NAME and ENABLED only.
     */
    private boolean insertNidEnabled(int state, Connection conn) {
        final String sql = "INSERT INTO NOTIFICATIONS_IN (NAME, ENABLED) VALUES (?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            boolean enabled = state != 0;
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setBoolean(2, enabled);
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Returns a two-element array, index 0 built from the plain columns and index 1 from the
     * OTHER_ columns, or null; a user without a PUB row gets a blank row inserted and null
     * returned.
     */
    private ServerCredentialsBase[] loadPubData(Connection conn) {
        final String sql = "SELECT ACCOUNT,OTHER_ACCOUNT,   PWD,OTHER_PWD,    ENABLED,OTHER_ENABLED,  MQ_URI,OTHER_MQ_URI FROM PUB WHERE NAME = ?";
        ServerCredentialsBase data[] = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                // Unpack account 1 part
                String pwd_str = rs.getString("PWD");
                // decodePassword maps a NULL column to a null array, so an account whose PWD was
                // never set yields null rather than an empty password.
                char[] pwd = decodePassword(pwd_str);
                ServerCredentialsBase result_pub = new ServerCredentialsBase(rs.getString("ACCOUNT"),
                        pwd,
                        rs.getBoolean("ENABLED"),
                        rs.getString("MQ_URI"),
                        pwd_str);

                // Unpack account 2 part
                String pwd2_str = rs.getString("OTHER_PWD");
                char[] pwd2 = decodePassword(pwd2_str);
                ServerCredentialsBase result_pub2 = new ServerCredentialsBase(rs.getString("OTHER_ACCOUNT"),
                        pwd2,
                        rs.getBoolean("OTHER_ENABLED"),
                        rs.getString("OTHER_MQ_URI"),
                        pwd2_str);

                data = new ServerCredentialsBase[2];
                data[0] = result_pub;
                data[1] = result_pub2;
            } else {
                logger.info(  "Publish record not found for user " + MainView.userName + ". Inserting it...");
                // The blank bean goes through insertPubData with state 1, so only the plain column
                // group of the new row is set.
                insertPubData(new ServerCredentialsBase(null, null, false, null, null), 1, conn);
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return data;
    }

    /**
     * Unlike loadPubData, a missing row does not return null: a blank ServerCredentials is
     * inserted through insertNid and that same object is returned.
     */
    private ServerCredentials loadNid(Connection conn) {
        final String sql = "SELECT ACCOUNT, PWD, ENABLED, MQ_URI, PROJ_VER_MULTY_SUB FROM NOTIFICATIONS_IN WHERE NAME = ?";
        ServerCredentials data = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                String pwd_str = rs.getString("PWD");
                char[] pwd = decodePassword(pwd_str);
                // PROJ_VER_MULTY_SUB is passed as the last constructor argument, the same column
                // loadSubProjects splits into a list.
                data = new ServerCredentials(rs.getString("ACCOUNT"),
                        pwd,
                        rs.getBoolean("ENABLED"),
                        rs.getString("MQ_URI"),
                        pwd_str,
                        rs.getString("PROJ_VER_MULTY_SUB"));
            } else {
                logger.info(  "Subscribe record not found for user " + MainView.userName + ". Inserting it...");
                data = new ServerCredentials(null,
                        null,
                        false,
                        null,
                        null,
                        null);
                insertNid(data, conn);
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return data;
    }

    /**
     * Returns COOKIE for the current user, or null when it is unset, the row is missing or the
     * query fails; the missing-row branch creates the COMMON row through saveSrcFont with the
     * default font string.
     */
    private String loadCookie(Connection conn) {
        final String sql = "SELECT COOKIE FROM COMMON WHERE NAME = ?";
        String slectedCookie = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            // Auto-commit is switched off here, unlike loadSrcFont, so the rollback in the catch
            // acts on this connection's transaction.
            conn.setAutoCommit(false);
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                slectedCookie = rs.getString("COOKIE");
            } else {
                logger.info(  "Not found Common record for user " + MainView.userName + ". Inserting it");
                saveSrcFont("Monospaced,0,13", conn);
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2.getMessage()); }
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return slectedCookie;
    }

    /**
     * Upsert on COMMON.COOKIE: an UPDATE that changed no row, or that threw, leads to an INSERT of
     * NAME and COOKIE.
     */
    private void saveCookie(String mess, Connection conn) {
        if (!updateCookie(mess, conn)) {
            insertCookie(mess, conn);
        }
    }

    /**
     * Returns true only when a COMMON row for the current user was changed; the whole exception,
     * not just its message, is logged.
     */
    private boolean updateCookie(String mess, Connection conn) {
        final String sql = "UPDATE COMMON SET COOKIE = ? WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        int eRow = 0;
 
        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, mess); 
            psUpdate.setString(2, MainView.userName);
            eRow = psUpdate.executeUpdate();
            conn.commit();
        } catch (SQLException ex) {
            logger.error(ex);
            
           try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow > 0;
    }

    /**
     * Creates a COMMON row with only NAME and COOKIE set, so a later loadSrcFont reads FONT from
     * this row as it was left.
     */
    private boolean insertCookie(String mess, Connection conn) {
        final String sql = "INSERT INTO COMMON (NAME, COOKIE)  VALUES (?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setString(2, mess);
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex);
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Returns the stored list split on ';', or null when the row is missing, the column is NULL or
     * empty, or the query fails; for example "a;b" gives {"a", "b"}.
     */
    private String[] loadSubProjects(Connection conn) {
        final String sql = "SELECT PROJ_VER_MULTY_SUB FROM NOTIFICATIONS_IN WHERE NAME = ?";
        String[] data = null;
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                String fromDb = rs.getString("PROJ_VER_MULTY_SUB");
                if (null != fromDb && !fromDb.isEmpty()) {
                    // String.split drops trailing empty strings, so "a;b;" also gives {"a", "b"},
                    // and a value of ";" alone gives an empty array.
                    data = fromDb.split(";");
                }
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return data;
    }

    /**
     * Creates the user's NOTIFICATIONS_IN row with NAME and the joined list only; an empty list
     * stores an empty string.
     */
    private boolean insertSubProjects(ArrayList<String> bean, Connection conn) {
        final String sql = "INSERT INTO NOTIFICATIONS_IN (NAME,  PROJ_VER_MULTY_SUB)  VALUES (?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            
            // Construct a single string with limited length for DB storage
            int nrOfProjects = bean.size();
            StringBuilder str = new StringBuilder();
            int nrStored = 0;
            for (int i = 0; i < nrOfProjects; i++) {
                // The separator goes in before every element except the first, and it is added
                // before the size check below.
                if (str.length() > 0) {
                    str.append(";");
                }
                // Example: with 3990 characters stored, the separator makes it 3991, and a
                // 9-character name gives 4000, which is not below 4000, so the loop stops and the
                // stored string ends with ';'.
                if ((str.length() + bean.get(i).length()) < 4000) {
                    str.append(bean.get(i));
                    nrStored++;
                } else {
                    // Entries after the first one that does not fit are dropped, even if a shorter
                    // one later in the list would still fit.
                    logger.warn("Not enough space to store subscription list. Projects nr =" + nrOfProjects + " will subscribe to nr =" + nrStored);
                    break;
                }
            }
            psInsert.setString(2, str.toString());
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex);
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
        return wasOk;
    }

    /**
     * Builds the same length-limited ';'-joined string as insertSubProjects, so the two loops must
     * stay alike for both paths to store identical text.
     */
    private boolean updateSubProjects(ArrayList<String> bean, Connection conn) {
        final String sql = "UPDATE NOTIFICATIONS_IN SET PROJ_VER_MULTY_SUB = ? WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        boolean eRow = false;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);

            // Construct a single string with limited length for DB storage
            int nrOfProjects = bean.size();
            StringBuilder str = new StringBuilder();
            int nrStored = 0;
            for (int i = 0; i < nrOfProjects; i++) {
                if (str.length() > 0) {
                    str.append(";");
                }
                if ((str.length() + bean.get(i).length()) < 4000) {
                    str.append(bean.get(i));
                    nrStored++;
                } else {
                    logger.warn("Not enough space to store subscription list. Projects nr =" + nrOfProjects + " will subscribe to nr =" + nrStored);
                    break;
                }
            }
            psUpdate.setString(1, str.toString());
            psUpdate.setString(2, MainView.userName);
            // true when a NOTIFICATIONS_IN row for the user was changed; false sends
            // saveSubProjects to the INSERT.
            eRow = psUpdate.executeUpdate() > 0;
            conn.commit();
        } catch (SQLException ex) {
           logger.error(ex);
           try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow;
    }

    /**
     * Upsert of the sub-project list: an UPDATE that changed no row, or that threw, leads to
     * inserting a new row.
     */
    private void saveSubProjects(ArrayList<String> bean, Connection conn) {
        if (!updateSubProjects(bean, conn)) {
            insertSubProjects(bean, conn);
        }
    }

  /**
   * Returns null for a null or zero-length array, which the callers replace with the alias;
   * otherwise the chars become a String, then bytes in the platform default charset through
   * getBytes(), which Crypter.encryptToHex turns into the stored string.
   */
  private String encodePassword(char[] pwd) {
        String encoded = null;
        if (pwd != null && pwd.length > 0) {
            String raw = new String(pwd);
            encoded = Crypter.getInstance().encryptToHex(raw.getBytes());
        }
        return encoded;
    }

    /**
     * null passes through as null; any other string, including an empty one, goes to
     * Crypter.decryptHexToString and the result is returned as a char array.
     */
    private char[] decodePassword(String pwd) {
        char[] decoded = null;
        if (pwd != null) {
            String decrypted = Crypter.getInstance().decryptHexToString(pwd);
            decoded = decrypted.toCharArray();
        }
        return decoded;
    }
    // --- Public Interface Methods ---
    // These methods provide a clean interface to the generic invoke method.

    protected String getSrcFont() {
        // Returns "" when the COMMON row had to be created, and null when invoke itself failed,
        // for example because no connection could be obtained.
        return (String) invoke("get_src_font", 0, 0, null);
    }

    protected void setSrcFont(String font) {
        invoke("set_src_font", 0, 0, font);
    }

    protected String getCookie() {
        // null both when no cookie is stored and when loading failed.
        return (String) invoke("getcookie", 0, 0, null);
    }

    protected void setCookie(String cookie) {
        invoke("setcookie", 0, 0, cookie);
    }

    /**
     * A user without a NOTIFICATIONS_IN row gets a blank object back, so null here means the
     * connection or query failed.
     */
    protected ServerCredentials getNid() {
        return (ServerCredentials) invoke("get_nid", 0, 0, null);
    }

    /**
     * Returns getHost of the loaded credentials, or null when loading failed.
     */
    public String getNidAccount() {
        String account = null;
        ServerCredentials acc = getNid();
        if (acc != null) {
            account = acc.getHost();
        }
        return account;
    }

    /**
     * Update-then-insert of the full notification credentials; see updateNid for the "SKIP_UPDATE"
     * key name.
     */
    void setNid(ServerCredentials bean) {
        invoke("set_nid", 0, 0, bean);
    }

    /**
     * 0 disables and any other value enables; a missing row is created with NAME and ENABLED only.
     */
    void setNidState(int state) {
        invoke("set_nid_state", state, 0, null);
    }

    /**
     * 0 disables and any other value enables, on the PUB row of the current user.
     */
    void setPubState(int state) {
        invoke("set_pub_state", state, 0, null);
    }

    /**
     * The list is truncated to fit under 4000 characters when joined; see insertSubProjects.
     */
    protected void setSubProjects(ArrayList<String> bean) {
        invoke("set_sub_projects_list", 0, 0, bean);
    }

    /**
     * null when nothing is stored, the stored value is empty, or the query fails.
     */
    protected String[] getSubProjects() {
        return (String[]) invoke("get_sub_projects_list", 0, 0, null);
    }

    /**
     * Returns false when getSubProjects yields at least one entry and true when it yields null or
     * an empty array; resetNid and clearSubProjects act on the false case.
     */
    protected boolean hasSubProjects() {
        boolean hasProjects = true;
        String[] projs = getSubProjects();
        if (projs != null && projs.length > 0) {
            hasProjects = false;
        }
        return hasProjects;
    }

    /**
     * bannerNr is passed as state, so 1 targets the plain PUB columns of an existing row and other
     * values the OTHER_ columns.
     */
    void setPubData(ServerCredentialsBase pubData, int bannerNr) {
        invoke("set_pub_data", bannerNr, 0, pubData);
    }

    /**
     * Index 0 holds the plain columns and index 1 the OTHER_ columns; null when the PUB row had to
     * be created or loading failed.
     */
    protected ServerCredentialsBase[] getPubData() {
        return (ServerCredentialsBase[]) invoke("get_pub_data", 0, 0, null);
    }

    /**
     * Uses the same connection handling and error display as invoke, but writes a single c_check
     * row through storeCheckFlag.
     */
    protected void setCheckFlag(final String isigName, final String ver, final Boolean flag) {
        Connection db = null;
        try {
            db = connections.getConnection();
            storeCheckFlag(isigName, ver, flag, db);
        } catch (SQLException ex) {
            logger.error(ex);
            String msg = ex.getMessage();
            if (msg.contains("Connection refused")) {
                msg = " Components communication: OFF. Start \"nmgr\".";
                logger.error(msg);
            }
            showError(msg);
        } catch (Exception ex) {
            logger.error(ex);
            showError(ex.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SQLException ex) {
                logger.error(ex);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Same connection handling as invoke; writes one c_check row per key on a single connection,
     * each row committed on its own.
     */
    void saveCheckMap(Map<String, Boolean> dataMap, Map<String,String> parmMap) {
        Connection db = null;
        try {
            db = connections.getConnection();
            applyCheckMap(dataMap, parmMap, db);
        } catch (SQLException ex) {
            logger.error(ex);
            String msg = ex.getMessage();
            if (msg.contains("Connection refused")) {
                msg = " Components communication: OFF. Start \"nmgr\".";
                logger.error(msg);
            }
            showError(msg);
        } catch (Exception ex) {
            logger.error(ex);
            showError(ex.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SQLException ex) {
                logger.error(ex);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * With dataMap null every key of parmMap is written with flag true; otherwise each key of
     * dataMap is written with its version looked up in parmMap, which is null when parmMap lacks
     * that key. parmMap must be non-null on both branches.
     */
    private void applyCheckMap(Map<String, Boolean> dataMap, Map<String, String> parmMap, Connection conn) {
        if (null == dataMap) {
            Set<String> isigs = parmMap.keySet();
            for (String key : isigs) {
                upsertCheckFlag(key, parmMap.get(key), true, conn);
            }
        } else {
            Set<String> isigs = dataMap.keySet();
            for (String key : isigs) {
                upsertCheckFlag(key, parmMap.get(key), dataMap.get(key), conn);
            }
        }
    }

    /**
     * Looks up the c_check row for (name, isig); an existing row is updated when the new flag
     * differs and is non-null, and a missing row is inserted with the given flag.
     */
    private void upsertCheckFlag(String isigName, String ver, Boolean flag, Connection conn) {
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        boolean wasFound = false;
        String selectQuery = "select flag from c_check where name = ? and isig = ?";

        try {
            // This lookup runs in whatever auto-commit mode the connection has; auto-commit is
            // turned off only on the write paths.
            psStmt = conn.prepareStatement(selectQuery);
            psStmt.setString(1, isigName);
            psStmt.setString(2, ver);
            rs = psStmt.executeQuery();

            if (rs.next()) {
                wasFound = true;
                // ResultSet.getBoolean returns false for SQL NULL, so a row with a NULL flag is
                // read as false.
                Boolean isChecked = rs.getBoolean("flag");
                if (isChecked != flag && flag != null) {
                    String updateQuery = "update c_check set flag = ? where name = ? and isig = ?";
                    psStmt.clearParameters();
                    // The select statement is closed before the variable is reused, so finally
                    // closes whichever statement is current.
                    psStmt.close();
                    conn.setAutoCommit(false);
                    psStmt = conn.prepareStatement(updateQuery);
                    psStmt.setBoolean(1, flag);
                    psStmt.setString(2, isigName);
                    psStmt.setString(3, ver);
                    psStmt.executeUpdate();
                    conn.commit();
                }
            }
            // A null flag on this path throws NullPointerException when it is unboxed for
            // setBoolean; that exception is not caught here and reaches the caller's generic
            // catch.
            if (!wasFound) {
                psStmt.clearParameters();
                psStmt.close();
                String insertQuery = "insert into c_check( name, isig, flag) values (?, ?, ?)";
                conn.setAutoCommit(false);
                psStmt = conn.prepareStatement(insertQuery);
                psStmt.setString(1, isigName);
                psStmt.setString(2, ver);
                psStmt.setBoolean(3, flag);
                psStmt.execute();
                conn.commit();
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psStmt != null) { try { psStmt.close(); } catch (SQLException e) { } }
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
        }
    }

    /**
     * Returns null when invoke failed or the result was not a Map; the instanceof test also
     * rejects null.
     */
    protected Map<String, Boolean> getCheckMap(Map<String,String> parmMap) {
        Map<String, Boolean> dataMap = null;
        Object result = (Object) invoke("chk_isig_map", 0, 0, parmMap);
        if (null != result && result instanceof Map) {
            dataMap = (Map<String, Boolean>) result;
        }
        return dataMap;
    }

    /**
     * Builds one entry per key of the input map, each from its own query; a value is null when no
     * c_check row matches and false when the stored flag is SQL NULL.
     */
    private Map<String, Boolean> loadCheckMap(Object bean, Connection conn) {
        Map<String, Boolean> dataMap = null;
        if (bean instanceof Map) {
            dataMap = new HashMap<String, Boolean>();
            Map<String, String> inMap = (Map<String, String>) bean;
            Set<String> isigs = inMap.keySet();
            for (String key : isigs) {
                dataMap.put(key, loadCheckFlag(key, inMap.get(key), conn));
            }
        } else {
            // Any non-Map argument, null included, ends here and the method returns null.
            logger.error("Invalid type of a parameter: expecting a map");
        }
        return dataMap;
    }

    /**
     * Returns the stored flag for (name, isig), or null when no row matches or the query fails.
     */
    private Boolean loadCheckFlag(String isigName, String ver, Connection conn) {
        Boolean isChecked = null;
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        String selectQuery = "select flag from c_check where name = ? and isig = ?";
        try {
            psStmt = conn.prepareStatement(selectQuery);
            psStmt.setString(1, isigName);
            psStmt.setString(2, ver);
            rs = psStmt.executeQuery();

            if (rs.next()) {
                isChecked = rs.getBoolean("flag");
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
            // The rollback is attempted even though this method only reads, and a rollback failure
            // is logged.
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psStmt != null) { try { psStmt.close(); } catch (SQLException e) { } }
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
        }
        return isChecked;
    }

    /**
     * Thin wrapper so that setCheckFlag has a single entry point onto the same upsert used by
     * saveCheckMap.
     */
    private void storeCheckFlag(String name, String ver, Boolean flag, Connection conn) {
        upsertCheckFlag(name, ver, flag, conn);
       
    }

    /**
     * Empties a stored sub-project list first, then writes blank credentials whose "SKIP_UPDATE"
     * key name leaves PROJ_VER_MULTY_SUB alone on update; with no existing row, insertNid stores
     * "SKIP_UPDATE" as that column's value.
     */
    protected final void resetNid() {
        if (!hasSubProjects()) {
            setSubProjects(new ArrayList<String>());
        }
        setNid(new ServerCredentials("", null, false, "", null, "SKIP_UPDATE"));
    }

    /**
     * Writes an empty list only when entries are stored, so no NOTIFICATIONS_IN row is created
     * when none exists.
     */
    protected final void clearSubProjects() {
        if (!hasSubProjects()) {
            setSubProjects(new ArrayList<String>());
        }

    }

    /**
     * Returns "" when the COMMON row had to be created and null when invoke failed.
     */
    protected String getWizInfo() {
        return (String) invoke("get_wiz_info", 0, 0, null);
    }

    /**
     * saveWizInfo returns nothing, so invoke returns null and this method returns null on every
     * path.
     */
    protected String setWizInfo(String bean) {
        return (String) invoke("set_wiz_info", 0, 0, bean);
    }

    /**
     * Same pattern as loadSrcFont but reads WIZ; a missing COMMON row is created with the default
     * font string, and "" is returned for that call.
     */
    private Object loadWizInfo(Connection conn) {
        final String sql = "SELECT WIZ FROM COMMON WHERE NAME = ? ";
        String slectedFont = "";
        ResultSet rs = null;
        PreparedStatement psSelect = null;

        try {
            psSelect = conn.prepareStatement(sql);
            psSelect.setString(1, MainView.userName);
            rs = psSelect.executeQuery();

            if (rs.next()) {
                slectedFont = rs.getString("WIZ");
            } else {
                logger.info(  "Not found Common record for user " + MainView.userName + ". Inserting it");
                saveSrcFont("Monospaced,0,13", conn);
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage());
        } finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (psSelect != null) { try { psSelect.close(); } catch (SQLException e) { } }
        }
        return slectedFont;
    }

    /**
     * Upsert on COMMON.WIZ: an UPDATE that changed no row, or that threw, leads to inserting NAME
     * and WIZ.
     */
    private void saveWizInfo(String bean, Connection conn) {
        if (!updateWizInfo(bean, conn)) {
            insertWizInfo(bean, conn);
        }
    }

    /**
     * Returns true only when a COMMON row for the current user was changed; failures are logged at
     * info level and rolled back.
     */
    private boolean updateWizInfo(String font, Connection conn) {
        final String sql = "UPDATE COMMON SET WIZ = ? WHERE NAME = ?";
        PreparedStatement psUpdate = null;
        boolean eRow = false;

        try {
            conn.setAutoCommit(false);
            psUpdate = conn.prepareStatement(sql);
            psUpdate.setString(1, font);
            psUpdate.setString(2, MainView.userName);

            eRow = psUpdate.executeUpdate() > 0;
            conn.commit();
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psUpdate != null) { try { psUpdate.close(); } catch (SQLException e) { } }
        }
        return eRow;
    }

    /**
     * Creates a COMMON row with only NAME and WIZ set; a failure is logged and rolled back, and
     * nothing reaches the caller.
     */
    private void insertWizInfo(String bean, Connection conn) {
        final String sql = "INSERT INTO COMMON (NAME, WIZ)  VALUES (?, ?)";
        PreparedStatement psInsert = null;
        boolean wasOk = false;

        try {
            conn.setAutoCommit(false);
            psInsert = conn.prepareStatement(sql);
            psInsert.setString(1, MainView.userName);
            psInsert.setString(2, bean);
            psInsert.execute();
            conn.commit();
            wasOk = true;
        } catch (SQLException ex) {
            logger.error(ex);
            try { conn.rollback(); } catch (SQLException ex2) { logger.error(ex2); }
        } finally {
            if (psInsert != null) { try { psInsert.close(); } catch (SQLException e) { } }
        }
    }
}
