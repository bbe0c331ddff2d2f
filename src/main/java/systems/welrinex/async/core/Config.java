package systems.welrinex.async.core;

import android.content.Context;

import java.sql.SQLException;

import systems.welrinex.async.db.DBConfig;
import systems.welrinex.async.util.Me;

public class Config {
    Context context;
    DBConfig dbConfig;

    public Config(Context context) {
        this.context = context;
        this.dbConfig = new DBConfig(context);
        this.dbConfig.open();
    }

    public void save(String fecha_sync) {
        dbConfig.save(Me.ID_CONFIG, fecha_sync);
    }

    /**
     * Row key Me.ID_CONFIG is the one save() writes. An unset date yields "2010-01-01", so the
     * first sync covers everything since then.
     */
    public String getSyncDate() throws SQLException {
        String syncDate = this.dbConfig.get(Me.ID_CONFIG).getFirstString();
        if (syncDate == null)
            syncDate = "2010-01-01";
        return syncDate;
    }

}
