/*
 * Holds an account's uid, typed as Object because it comes straight from Firebase's result map,
 * and a repo name, with a no-argument constructor plus getters and setters.
 */
package sound.staxx.big.accounts;

public class User {

    private Object uid;
    private String repoName;

    public User() {

    }

    public User(Object uid, String repoName) {
        this.uid = uid;
        this.repoName = repoName;
    }

    public Object getUid() {
        return uid;
    }

    public void setUid(Object uid) {
        this.uid = uid;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }
}
