/*
 * Trading-server stand-in (not the real server): its seed data, all in one place — server records,
 * users and accounts, symbol groups, symbols with their policies, amount units, public settings and
 * news. Every start of the stand-in builds a fresh State from here.
 */
package server

/** One company of the server list; the URLs are filled in from the running server's port. */
class ServerSeed(
    val companyName: String, val afterLoginMessage: String, val quotesScriptIds: String,
    val quotesOnlyUsers: String,
    /** Adds a second balance server that refuses connections, to exercise fail-over. */
    val deadBalanceServer: Boolean,
    /** ServerRealm booleans that are true on this record (all others are false); a test may add one before the app fetches the list. */
    val trueFlags: MutableSet<String>,
    /** Online deposit and withdraw pages (onlineDepositURL, onlineWithdrawURL); blank when false. */
    val moneyPages: Boolean = false,
)

fun seedState(): State {
    // Users: names match case-insensitively, passwords exactly. Account id == accountId; the first
    // account is the user's main one (loggedInUserId).
    val users = listOf(
        // Plain user with two accounts: a demo USD account and a real physical-metals account.
        UserRec(
            "demo", "demo123", listOf(
                Account("1001", "DEMO-", "$", 10_000.0, demo = true),
                Account("1002", "ARK-", "$", 2_500.0, credit = 500.0, bonus = 100.0, isPhysical = true, enableCashDelivery = true),
            ), canTransferMoney = true, canTransferPosition = true, creditLoanPercentage = 20.0, gmtOffset = 3.0,
            notices = mutableListOf("Welcome to ArkTrader", "Your statement for last month is ready"),
        ),
        // Needs a one-time code: login answers 403 "Required OTP verification" and draws a code.
        UserRec("otp", "otp123", listOf(Account("2001", "ARK-", "$", 5_000.0)), twoFactor = true),
        // Has not accepted the terms yet (POST /v1/terms/accept accepts them).
        UserRec("terms", "terms123", listOf(Account("3001", "ARK-", "$", 1_000.0)), termsAccepted = false),
        // Must change the password (the main screen offers ChangePasswordActivity).
        UserRec("newpw", "newpw123", listOf(Account("7001", "ARK-", "$", 3_000.0)), forceChangePw = true),
        // Listed in the "ArkTrader Demo" record's quotesOnlyUsers.
        UserRec("quotes", "quotes123", listOf(Account("4001", "DEMO-", "$", 0.0, demo = true)), enableHedging = false),
        // Its main account is a physical-metals one (the main screen's summary shows the physical form).
        UserRec("metals", "metals123", listOf(Account("6001", "ARK-", "$", 4_000.0, credit = 250.0, isPhysical = true))),
        // Every optional drawer item: transfer, credit loan and eSouq; deposit and cash requests on
        // "ArkTrader Demo", online deposit and withdraw on "ArkTrader Live" (its money pages).
        UserRec(
            "full", "full123", listOf(
                Account("5001", "ARK-", "$", 20_000.0, enableCashDelivery = true),
                Account("5002", "ARK-", "$", 1_000.0, enableCashDelivery = true),
            ), canTransferMoney = true, canTransferPosition = true, creditLoanPercentage = 10.0, enableESouq = true,
        ),
    )

    // Groups (currencyTypeId 2): root "All", the others under it.
    val groups = listOf(Group(1, "All", 0), Group(2, "Forex", 1), Group(3, "Metals", 1))

    val fx = Policy(0.01, 50.0, 0.01, 10.0, 10.0, 2, 1.0, 2, 1.0)
    val metal = Policy(0.1, 20.0, 0.1, 50.0, 50.0, 1, 1_000.0, 1, 1_200.0)
    // Symbols (currencyTypeId 1): id, name, description, group, digits, contract size, amount unit,
    // account bid/ask spread (points), feed spread (points), step per tick (points), start bid, policy,
    // reference to the account's dollars (1: quoted in dollars; else the symbol whose price converts, and
    // false where that price is inverted: USDJPY and USDCHF are converted by their own price).
    val symbols = listOf(
        SymbolRec(10, "EURUSD", "Euro vs US Dollar", 2, 5, 100_000.0, 1, 2.0, 2.0, 12, 3.0, 1.08500, fx, 1),
        SymbolRec(11, "GBPUSD", "British Pound vs US Dollar", 2, 5, 100_000.0, 1, 2.0, 2.0, 15, 4.0, 1.27000, fx, 1),
        SymbolRec(12, "USDJPY", "US Dollar vs Japanese Yen", 2, 3, 100_000.0, 1, 2.0, 2.0, 14, 4.0, 151.200, fx, 12, false),
        SymbolRec(13, "USDCHF", "US Dollar vs Swiss Franc", 2, 5, 100_000.0, 1, 2.0, 2.0, 16, 3.0, 0.88000, fx, 13, false),
        SymbolRec(20, "XAUUSD", "Gold vs US Dollar", 3, 2, 100.0, 1, 10.0, 10.0, 40, 15.0, 2_350.00, metal, 1),
        SymbolRec(21, "XAGUSD", "Silver vs US Dollar", 3, 3, 5_000.0, 1, 5.0, 5.0, 25, 8.0, 28.500, metal, 1),
    )

    val servers = listOf(
        ServerSeed(
            "ArkTrader Demo", "", "10|11|12", "quotes", deadBalanceServer = false,
            trueFlags = mutableSetOf("enableEditProfile", "enableEditEmailTelePass", "forceShow", "hasDedicatedMobile", "showCloseItems", "showHedgeItems", "showDuplicateItems"),
        ),
        ServerSeed(
            "ArkTrader Live", "Trading hours this week: Monday 00:00 to Friday 22:00.", "10|20|21", "",
            deadBalanceServer = true, trueFlags = mutableSetOf("hasDedicatedMobile", "showCloseItems", "hideOneClick", "isExternalSupportURL"),
            moneyPages = true,
        ),
    )

    return State(
        users, groups, symbols,
        amountUnits = listOf(Triple(1, "Lot", 1.0), Triple(2, "Mini lot", 0.1), Triple(3, "Micro lot", 0.01)),
        publicSettings = linkedMapOf("enableEditProfile" to "true", "disableSLTPOnEntry" to "false", "supportEmail" to "support@localhost"),
        publicNews = mutableListOf("Markets open steady ahead of central bank week", "Gold holds near record highs", "Holiday trading hours posted"),
        servers = servers,
    )
}
