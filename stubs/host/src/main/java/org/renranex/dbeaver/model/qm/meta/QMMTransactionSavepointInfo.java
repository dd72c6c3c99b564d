// Stand-in for the host platform: the query manager's record of a savepoint in a transaction.
package org.renranex.dbeaver.model.qm.meta;

public class QMMTransactionSavepointInfo extends QMMObject {
}
