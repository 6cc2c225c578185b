package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.types.RealmObject

/**
 * A symbol kept in Realm; part of the app's Realm schema.
 */
open class SymbolRealm : RealmObject
