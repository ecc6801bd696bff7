/*
 * Persists one row per uid with a timestamp in an ActiveAndroid table, and copies both values to
 * and from React Native maps for the bridge.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import sh.lilith.lilithchat.react.ReactMapConvertible;
import sh.lilith.lilithchat.react.util.ReactMapUtil;

@Table(name = "new_friend_req_to_others")
public class NewFriendReqToOthers extends Model implements ReactMapConvertible {

    /**
     * The unique group with REPLACE makes a save with an existing uid overwrite that row, so the
     * table keeps at most one entry per uid.
     */
    @Column(name = "uid", uniqueGroups = {"IDX_uid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long     uid;

    @Column(name = "timestamp")
    public long     timestamp;

    public void fillFromMap(ReadableMap map) {
        this.uid = ReactMapUtil.getLong(map, "uid");
        this.timestamp = ReactMapUtil.getLong(map, "timestamp");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = ReactMapUtil.createWritableMap();
        // If no map can be created, callers get null rather than a partial map.
        if (map==null) return null;

        // WritableMap has no long setter, so longs go out as doubles, which stay exact only up to
        // 2^53.
        map.putDouble("uid", uid);
        map.putDouble("timestamp", timestamp);

        return map;
    }
}
