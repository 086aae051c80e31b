package br.com.pelretra.integrador.amt.utils

// The call form (argument instead of receiver) of the byte helpers, as the protocol and parse
// helpers call them.

fun parseToBooleanList(value: Int) = value.parseToBooleanList()

fun parseToBooleanList(values: IntArray) = values.parseToBooleanList()

fun checkSum(values: List<Int>) = values.checkSum()

fun parseToInt(values: List<Boolean>) = values.parseToInt()
