/*
 * Plain holder for an account name and password in public fields.
 */
package com.dornebex.util;

/**
 * 本地保存的账号
 */
public class User {

    public String uname;
    public String pwd;
}
