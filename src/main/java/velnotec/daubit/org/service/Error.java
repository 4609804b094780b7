package velnotec.daubit.org.service;

import velnotec.daubit.org.database.Account;

/**
 * A worker of an account that NotificationService found reading "0", and the window it read "0" in.
 */
public class Error {
    private Account account;
    private String miner;
    private String time;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getMiner() {
        return miner;
    }

    public void setMiner(String miner) {
        this.miner = miner;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
