/*
 * Carries who the device logs in as, and can be passed in a Parcel. The properties JSONObject
 * crosses both the Parcel and copy() as JSON text.
 */
package com.teldevo.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who the device logs in to the desk as: its user id, name and email, and the properties that go
 * with its conversations.
 */
public class LoginData implements Parcelable {

    private String userId;
    private String name;
    private String email;
    private JSONObject properties;

    public LoginData(String userId, String name, String email, JSONObject properties) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.properties = properties;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    /**
     * The properties are copied by printing and reparsing them, so later changes to either object
     * do not reach the other. A parse failure becomes an IllegalStateException.
     */
    public LoginData copy() {
        try {
            return new LoginData(userId, name, email, properties == null ? null : new JSONObject(properties.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(name);
        out.writeString(email);
        // Properties are written as JSON text, or null when absent. CREATOR must read the four
        // strings in this same order.
        out.writeString(properties == null ? null : properties.toString());
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            String userId = in.readString();
            String name = in.readString();
            String email = in.readString();
            String properties = in.readString();
            try {
                // If the properties text does not parse, the object is rebuilt with null
                // properties, so the other three fields still come through.
                return new LoginData(userId, name, email, properties == null ? null : new JSONObject(properties));
            } catch (JSONException e) {
                return new LoginData(userId, name, email, null);
            }
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };
}
