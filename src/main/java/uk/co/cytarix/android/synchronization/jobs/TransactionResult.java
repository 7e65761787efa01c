/*
 * Stores lists of integer changes indexed two levels deep, first by a string identifier and then
 * by an integer transaction identifier.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransactionResult{


    /**
     * A map of keys to their identifiers and associated lists of changes
     */
    private HashMap<String, SparseArray<List<Integer>>> transactionMap;

    public TransactionResult() {
        this.transactionMap = new HashMap<>();
    }

    public boolean containsKey(String identifier){
        return transactionMap.containsKey(identifier);
    }

    /**
     * get the list of changes for a given key and identifier
     */
    public List<Integer> getChangesFor(String identifier, Integer transactionIdentifier){

        List<Integer> changes = new ArrayList<>();
        SparseArray<List<Integer>> values;
        // A null transaction id or an unknown identifier yields a fresh empty list that is not
        // stored, so adding to that list changes nothing held here.
        if(transactionIdentifier != null && transactionMap.containsKey(identifier)){
            values = transactionMap.get(identifier);
            changes = values.get(transactionIdentifier, new ArrayList<Integer>());
        }
        return changes;
    }

    public void saveChangesFor(String identifier, Integer transactionIdentifier, List<Integer> changes){

        // The inner SparseArray is created the first time an identifier is saved. An existing list
        // for the same pair is replaced, not merged.
        SparseArray<List<Integer>> values = transactionMap.get(identifier);

        if(values == null){
            values = new SparseArray<>();
        }
        values.put(transactionIdentifier, changes);

        transactionMap.put(identifier, values);
    }
}
