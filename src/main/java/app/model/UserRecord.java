package app.model;

/*
 * 极简用户记录: 公开字段, 无方法, 无生命周期行为.
 */
public final class UserRecord {
    /**
     * userId starts at 0, the value UserSession.saveUserId refuses to store.
     */
    public String nickname;
    public String account;
    public String name;
    public int userId;
}
