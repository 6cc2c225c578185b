package com.lanredor.arktrader.view.viewmodel

import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.interfaces.GroupItemClickListener
import com.lanredor.arktrader.utils.UtilsGeneral
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Backs a drill-down symbol picker. Each opened level is a page whose list is saved in
 * mSymbolsListMap under pageIndex, with the root at page 0. When isAddScript1 or isAddScript2 is
 * set, tapping a single symbol saves it as that script; otherwise it adds the symbol to the user's
 * symbol ids.
 */
class AddSymbolViewModel(app: Application) : AndroidViewModel(app), GroupItemClickListener {

    private val mList: MutableLiveData<List<Symbol>> = MutableLiveData<List<Symbol>>().apply {
        value = emptyList()
    }
    private val mAllSymbols: ArrayList<Symbol> = SymbolsRepository.symbolsList
    /**
     * Only setupInit uses this id: its direct children go on the root page, and the item with this
     * id is itself left out.
     */
    val ALL_SCRIPT_ID = 1
    /**
     * Working list for the page on screen. Page builds, searches and taps replace or change it, so
     * it can differ from that page's saved snapshot.
     */
    var symbolList: ArrayList<Symbol> = ArrayList()

    /**
     * Maps a page index to a separate copy of that page's list. setupInit, setGroupSymbols and
     * addScriptFlow write it. An empty search and onBackPressed read it back, so clearing
     * symbolList never empties a saved page.
     */
    var mSymbolsListMap: HashMap<Int, ArrayList<Symbol>> = HashMap()
    /**
     * Set to true only after a single symbol is saved as script1 or script2.
     */
    val isScriptSaved = MutableLiveData<Boolean>()

    var isAddScript1 = false
    var isAddScript2 = false

    /**
     * Raised by one each time a group is opened and lowered by one in onBackPressed. It is the key
     * into mSymbolsListMap.
     */
    var pageIndex = 0

    val shownSymbols: MutableLiveData<List<Symbol>>
        get() {
            return mList
        }

    /**
     * Builds page 0. An item qualifies when no item in mAllSymbols has its parentId, or when its
     * parent is ALL_SCRIPT_ID. For example, an item with parentId 1 is kept, while the item whose
     * id is 1 is skipped. Counts are then filled in, groups with no single symbol below them are
     * dropped, and the result is saved and published.
     */
    fun setupInit() {

        for (temp in mAllSymbols) {
            if (!containsParentId(mAllSymbols, temp.parentId) || temp.parentId == ALL_SCRIPT_ID) {
                if (!symbolList.contains(temp) && temp.id != ALL_SCRIPT_ID) {
                    symbolList.add(temp)
                }
            }
        }

        val temp: ArrayList<Symbol> = ArrayList()
        for (symbol in symbolList) {

            val id = symbol.id

            //filter list with specific id
            val filteredItems = mAllSymbols.filter { it.parentId == id }
            // childCount covers single symbols at any depth below the group. selectedChild counts
            // only those already checked.
            symbol.childCount = countAllChildrenRecursive(id, ArrayList(filteredItems))
            symbol.selectedChild = countAllChildrenRecursiveSelected(id, ArrayList(filteredItems))
        }

        symbolList = symbolList.filter {
            !isEmptyGroupWithoutCheck(it)
        } as ArrayList<Symbol>

        temp.addAll(symbolList)
        // Saved under the current pageIndex, which is 0 on a first call.
        mSymbolsListMap[pageIndex] = temp
        mList.value = symbolList
    }

    /**
     * Counts the non-group items among the direct children of groupId in items, then adds the
     * count from each child group, drawn from mAllSymbols. Example: a group holding leaves x and y
     * plus a group B that holds leaf z gives 2 + 1 = 3.
     */
    fun countAllChildrenRecursive(groupId: Int, items: List<Symbol>): Int {
        var count = 0

        // Get direct children
        val children = items.filter { it.parentId == groupId }

        // Count all children that are not groups (currencyTypeId != 2)
        count += children.count { it.currencyTypeId != 2 }

        // Recursively count children that are groups (currencyTypeId == 2)
        for (child in children) {
            if (child.currencyTypeId == 2) {
                count += countAllChildrenRecursive(
                    child.id,
                    mAllSymbols.filter { it.parentId == child.id })
            }
        }

        return count
    }

    /**
     * Works like countAllChildrenRecursive but counts only checked non-group items. The filter
     * also keeps every group in items whatever its parent, so callers pass items already limited
     * to one parent's children.
     */
    fun countAllChildrenRecursiveSelected(groupId: Int, items: List<Symbol>): Int {
        var count = 0

        // Get checked direct children and all groups
        val children = items.filter { (it.parentId == groupId && it.isChecked) || it.currencyTypeId == 2 }

        // Count all checked children that are not groups (currencyTypeId != 2)
        count += children.count { it.currencyTypeId != 2 && it.isChecked }

        // Recursively count children that are groups (currencyTypeId == 2)
        for (child in children) {
            if (child.currencyTypeId == 2) {
                count += countAllChildrenRecursiveSelected(
                    child.id,
                    mAllSymbols.filter { it.parentId == child.id })
            }
        }

        return count
    }

    /**
     * Linear scan over the list for an item whose id equals the given id. Because setupInit calls
     * it once per item, building page 0 costs time proportional to the square of the list size.
     */
    private fun containsParentId(list: ArrayList<Symbol>, id: Int): Boolean {
        for (item in list) {
            if (item.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when nothing below the symbol is left to add, meaning every single symbol under
     * it, at any depth, is checked. An unchecked single symbol returns false, and a checked single
     * symbol with no children returns true. Any exception is logged and recorded, and the method
     * then returns false.
     */
    private fun isEmptyGroup(symbol: Symbol): Boolean {
        var isEmpty = false
        try {
            val id = symbol.id

            // Check if the root symbol itself is checked
            if (symbol.currencyTypeId == 1 && !symbol.isChecked) {
                return false // If the root symbol is unchecked, return false
            }

            // Iterate through the direct children of the root symbol
            for (temp in mAllSymbols) {
                val type = temp.currencyTypeId
                if (id == temp.parentId && id != temp.id) {
                    if (type == 1 && !temp.isChecked) {
                        // If any child is unchecked, return false
                        return false
                    }
                    if (type == 2) {
                        if (!isEmptyGroup(temp))
                            return false
                    }
                }
            }
            isEmpty = true
        } catch (e: Exception) {
            Log.e("ERROR::", "error==" + e.message)
            UtilsGeneral.firebaseRecordException(e)
        }

        return isEmpty
    }

    /**
     * Opens group id as a new page in add mode. The page shows direct children that are unchecked
     * single symbols, plus every direct child group.
     */
    private fun setGroupSymbols(id: Int) {
        symbolList.clear()
        // pageIndex is raised before the snapshot is stored, so the new page gets its own key and
        // the parent page's snapshot stays intact.
        pageIndex += 1

        for (temp in mAllSymbols) {
            // This marks every group in mAllSymbols as checked, not only this group's children.
            // That is what lets every child group pass the check further down.
            if (temp.currencyTypeId == 2) {
                temp.isChecked = true
            }
            if (temp.id != id && temp.parentId == id) {
                if (temp.currencyTypeId == 1 && !temp.isChecked) {
                    // An item already in the page list is not added a second time.
                    if (!symbolList.contains(temp)) {
                        symbolList.add(temp)
                    }
                }
                if (temp.currencyTypeId == 2 && temp.isChecked) {
                    if (!symbolList.contains(temp)) {
                        symbolList.add(temp)
                    }
                }
            }
        }

        for (symbol in symbolList) {

            val parentId = symbol.id

            //filter list with specific id
            val filteredItems = mAllSymbols.filter { it.parentId == parentId }
            symbol.childCount = countAllChildrenRecursive(parentId, ArrayList(filteredItems))
            symbol.selectedChild = countAllChildrenRecursiveSelected(parentId, ArrayList(filteredItems))
        }

        // Drops child groups that have no single symbol anywhere below them, whether checked or
        // not.
        symbolList = symbolList.filter {
            !isEmptyGroupWithoutCheck(it)
        } as ArrayList<Symbol>

        val temp: ArrayList<Symbol> = ArrayList()
        temp.addAll(symbolList)
        mSymbolsListMap[pageIndex] = temp
        mList.value = temp
    }

    /**
     * Searches all of mAllSymbols, not only the current page, matching names with a
     * case-insensitive contains. For example, the query "eur" matches the name "EURUSD". Groups
     * never appear in results. In script mode every single symbol can match; in add mode only
     * unchecked ones can.
     */
    fun filterSymbols(query: String) {
        symbolList.clear()
        if (query.isEmpty()) {
            // An empty query restores the saved snapshot of the current page, to the list that a
            // tap then adds from too.
            symbolList.addAll(mSymbolsListMap[pageIndex].orEmpty())
            mList.value = mSymbolsListMap[pageIndex]
        } else {
            val filteredList: ArrayList<Symbol> = ArrayList()
            // Filter the current list based on the search query
            for (temp in mAllSymbols) {
                if (temp.name.toLowerCase(Locale.ROOT)
                        .contains(query.toLowerCase(Locale.ROOT)) && (isAddScript1 || isAddScript2)
                ) {
                    if (temp.currencyTypeId == 1) {
                        filteredList.add(temp)
                    }
                }
                else if (temp.name.toLowerCase(Locale.ROOT)
                    .contains(query.toLowerCase(Locale.ROOT)) && (!isAddScript1 && !isAddScript2)
                ) {
                    if (temp.currencyTypeId == 1 && !temp.isChecked) {
                        filteredList.add(temp)
                    }
                }
            }
            // Search results become the working list, so a tap in add mode removes the symbol from
            // the results shown.
            symbolList = filteredList

            mList.value = symbolList
        }
    }

    /**
     * Goes back one page and recomputes its counts, because taps since the page was saved may have
     * checked symbols. If pageIndex drops below 0, temp stays empty and an empty list is shown.
     */
    fun onBackPressed() {
        symbolList.clear()
        var temp: ArrayList<Symbol> = ArrayList()
        pageIndex -= 1
        if (pageIndex >= 0) {
            temp = mSymbolsListMap[pageIndex]!!
        }
        for (symbol in temp) {

            val parentId = symbol.id

            //filter list with specific id
            val filteredItems = mAllSymbols.filter { it.parentId == parentId }
            symbol.childCount = countAllChildrenRecursive(parentId, ArrayList(filteredItems))
            symbol.selectedChild = countAllChildrenRecursiveSelected(parentId, ArrayList(filteredItems))
        }
        symbolList.addAll(temp)
        mList.value = temp
    }

    override fun onCellClickListener(symbol: Symbol) {

        // In script mode a group tap opens that group, and a single-symbol tap saves the symbol
        // under the key for whichever flag is set.
        if ((isAddScript1 || isAddScript2)) {
            if (symbol.currencyTypeId == 2) {
                addScriptFlow(symbol.id)
            } else {
                saveScript(if (isAddScript1) "script1" else "script2", symbol)
                isScriptSaved.value = true
            }
        }
        else {
            if (symbol.currencyTypeId == 2) {
                setGroupSymbols(symbol.id)
            } else {
                // The symbol is marked checked right away, so later searches, new pages and counts
                // in add mode treat it as already added.
                symbol.isChecked = true
                val symbolIds = UnPwRepository.getSymbolIds()

                // The new id is appended after a "|" separator. For example, a stored value of
                // "3|7" plus a tap on id 12 gives "3|7|12".
                var updatedSymbolIds: String = symbolIds + "|" + symbol.id
                // The write runs on the IO dispatcher, and the toast below shows without waiting
                // for it.
                CoroutineScope(Dispatchers.IO).launch {
                    UnPwRepository.setSymbolsIdsToDb(updatedSymbolIds)
                }
                Toast.makeText(
                    ATraderApp.appContext,
                    ATraderApp.appContext.getString(R.string.script_added),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // After a group tap, setGroupSymbols has already moved to the new page, which does not
            // contain the tapped group, so these removals only take effect for single-symbol taps.
            symbolList.remove(symbol)
            mSymbolsListMap[pageIndex]?.remove(symbol)
            mList.value = symbolList
        }

    }

    /**
     * Opens a group in script mode. It keeps every direct single symbol whether checked or not,
     * and keeps each child group unless isEmptyGroupNew returns true. Unlike setGroupSymbols, it
     * does not set childCount or selectedChild.
     */
    private fun addScriptFlow(id: Int) {
        symbolList.clear()
        pageIndex += 1

        for (temp in mAllSymbols) {
            if (temp.currencyTypeId == 2) {
                temp.isChecked = true
            }
            if (temp.id != id && temp.parentId == id) {
                if (!isEmptyGroupNew(temp)) {
                    symbolList.add(temp)
                }
            }
        }

        val temp: ArrayList<Symbol> = ArrayList()
        temp.addAll(symbolList)
        mSymbolsListMap[pageIndex] = temp
        mList.value = temp
    }

    /**
     * Returns false for a single symbol. For a group it returns true only when every direct single
     * symbol is checked and every child group passes isEmptyGroup. In script mode this hides
     * groups whose symbols have all been added.
     */
    private fun isEmptyGroupNew(symbol: Symbol): Boolean {
        var isEmpty = false
        try {
            val id = symbol.id
            if (symbol.currencyTypeId == 1) {
                return false // A single symbol is never an empty group
            }
            for (temp in mAllSymbols) {
                val type = temp.currencyTypeId
                if (id == temp.parentId && id != temp.id) {
                    if (type == 1 && !temp.isChecked) {
                        return false
                    }
                    if (type == 2) {
                        if (!isEmptyGroup(temp))
                            return false
                    }
                }
            }
            isEmpty = true
        } catch (e: Exception) {
            UtilsGeneral.firebaseRecordException(e)
            Log.e("ERROR::", "error==" + e.message)
        }

        return isEmpty
    }

    /**
     * Ignores isChecked and returns true only when a group has no single symbol anywhere below it.
     * Example: group A holding only group B, which is itself empty, gives true.
     */
    private fun isEmptyGroupWithoutCheck(symbol: Symbol): Boolean {
        var isEmpty = false
        try {
            // A single symbol is never an empty group
            if (symbol.currencyTypeId == 1) {
                return false
            }

            val id = symbol.id

            // Iterate through the direct children of the root symbol
            for (temp in mAllSymbols) {
                if (temp.parentId == id && id != temp.id) {
                    if (temp.currencyTypeId == 1) {
                        // Any single symbol below makes the group non-empty
                        return false
                    }
                    if (temp.currencyTypeId == 2) {
                        if (!isEmptyGroupWithoutCheck(temp)) {
                            return false
                        }
                    }
                }
            }
            isEmpty = true
        } catch (e: Exception) {
            Log.e("ERROR::", "error==" + e.message)
            UtilsGeneral.firebaseRecordException(e)
        }

        return isEmpty
    }


    /**
     * A null bundle leaves both flags false, which selects add mode. Call this before any tap or
     * search, because both branch on these flags.
     */
    fun setBundle(bundle: Bundle?) {
        isAddScript1 = bundle?.getBoolean("script1", false) ?: false
        isAddScript2 = bundle?.getBoolean("script2", false) ?: false
    }

    private fun saveScript(pref: String, symbol: Symbol) {
        // The key is the script name followed by the logged-in user id, so each user keeps their
        // own saved script.
        ATraderApp.prefs.push(pref + AppManager.getInstance().loggedInUserId, symbol.id.toString())
    }

    /**
     * Reads the script1 key if isAddScript1 is set, and the script2 key otherwise. It returns the
     * symbol whose id string matches, or null if the key is missing, its value is empty, or no
     * symbol matches.
     */
    fun getSavedScript(): Symbol? {
        val pref =
            if ((isAddScript1))
                "script1"
            else
                "script2"

        val key = pref + AppManager.getInstance().loggedInUserId

        if (ATraderApp.prefs.exists(key)) {
            val id = ATraderApp.prefs.pull(key, "")
            if (id.isNotEmpty()) {
                return mAllSymbols.find {
                    it.id.toString() == id
                }
            }
        }

        return null
    }

}
