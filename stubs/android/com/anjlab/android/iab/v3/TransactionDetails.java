// Stand-in for the in-app billing library's purchase details.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    TransactionDetails() {
    }
}
