package tw.rallafen.project.rtbaseframework.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base for started services; none of them can be bound.
 */
public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
