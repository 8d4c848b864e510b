package sound.staxx.big.accounts;

public class User {

    /**
     * Kept as Object because the uid comes straight from Firebase's Map<String, Object> result.
     */
    private Object Uid;
    private String repoName;

    public User() {

    }

    public User(Object Uid, String repoName) {
        this.Uid = Uid;
        this.repoName = repoName;
    }

    public Object getUid() {
        return Uid;
    }

    public void setUid(Object uid) {
        Uid = uid;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }
}
