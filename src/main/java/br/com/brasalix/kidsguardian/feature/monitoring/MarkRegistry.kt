package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking3.BlockMark

/** Per package, the block phase applied and since when; callers lock the registry itself. */
typealias MarkRegistry = ItemRegistry

@Suppress("UNCHECKED_CAST")
val ItemRegistry.byPackage: MutableMap<String, BlockMark>
    get() = entries as MutableMap<String, BlockMark>
