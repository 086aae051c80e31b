/*
 * Two mutable flags, searchingAmt2018 and searchingAmt8000, kept together in one object.
 */
package br.com.pelretra.integrador.utils.pokos

class SearchingAlarms(var searchingAmt2018: Boolean, var searchingAmt8000: Boolean)
