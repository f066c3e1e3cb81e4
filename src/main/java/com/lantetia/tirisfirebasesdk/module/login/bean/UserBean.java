package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * Login payload returned by the backend.
 */
public class UserBean {

    public String session;
    public String user_data_id;
}
