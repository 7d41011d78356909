/*
 * Holds one music-library entry as seven strings in constructor order. Only dados can be read from
 * outside, and toString gives the text that lists show.
 */
package com.lanbevan.youvoz.util;

/**
 * A row of the phone's music library, in MusicaActivity's projection order.
 */
public class Musica {

	private String id;
	private String artista;
	private String titulo;
	private String dados;
	private String nome;
	private String duracao;
	private String tipo;

	public Musica(String id, String artista, String titulo, String dados, String nome, String duracao, String tipo) {
		this.id = id;
		this.artista = artista;
		this.titulo = titulo;
		this.dados = dados;
		this.nome = nome;
		this.duracao = duracao;
		this.tipo = tipo;
	}

	public String getDados() {
		return dados;
	}

	@Override
	public String toString() {
		// For example, artista "A" and titulo "B" give "A - B"; a null part prints as "null".
		return artista + " - " + titulo;
	}

}
