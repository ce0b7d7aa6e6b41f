package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

public class DeducaoCreditoMaDTO {
}
