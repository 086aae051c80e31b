/*
 * Sector repository contract with no members, so implementations need provide nothing.
 */
package br.com.pelretra.integrador.utils.repositories

interface SectorApiRepository
