/*
 * Defines a memberless, stateless class whose type alone carries meaning.
 */
package br.com.pelretra.integrador.utils.events

class LanguageChanged
